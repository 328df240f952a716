/*
 * Extends the library's FRED chart builder and overrides two of its hooks: where history agents
 * come from, and how the chart component is wrapped. The constructor stores the look and feel,
 * agent provider, navigation controller and sharing service for those hooks. The top panel is
 * built over the builder's own source-info, subscription and painting models, so its controls act
 * on the chart being built. The wrapper places that panel above the chart.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.SharingService;
import com.fenvetro.toschart.facade.mixins.CloseableBufferedComponent;
import com.fenvetro.toschart.fred.ui.chart.FredChartBuilder;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredNavigationController;
import com.fenvetro.toschart.fred.ui.chart.toppanel.FredChartTopPanel;

import java.awt.BorderLayout;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Builds the FRED chart over the central's history agents, with the top panel (back, home, format, range and settings).
 */
public class ExampleFredChartBuilder extends FredChartBuilder {
    private final FredLookAndFeel laf;
    private final FredNavigationController navigationController;
    private final SharingService sharingService;
    private final QdAgentProvider agentProvider;

    public ExampleFredChartBuilder(FredLookAndFeel laf, QdAgentProvider agentProvider,
            FredNavigationController navigationController, SharingService sharingService) {
        super(laf);
        this.laf = laf;
        this.agentProvider = agentProvider;
        this.navigationController = navigationController;
        this.sharingService = sharingService;
    }

    /**
     * Runs before this class's fields are set, so the agents are asked for when the chart subscribes.
     */
    @Override
    protected QdAgentProvider createQdAgentProvider() {
        // A lambda instead of returning agentProvider directly, because the field is still null
        // when the superclass calls this hook.
        return () -> agentProvider.createAgent();
    }

    @Override
    protected Optional<WholeComponentMixin<FredLookAndFeel>> createTopPanelMixin() {
        // One top panel per call, captured by the wrapper below, with the navigation controller
        // behind its back and home buttons.
        FredChartTopPanel topPanel = new FredChartTopPanel(laf, getFredSourceDataInfoProvider(),
                getSubscriptionModel(), getPaintingModel(), navigationController, sharingService);
        return Optional.of(new WholeComponentMixin<>() {
            @Override
            public CloseableBufferedComponent wrapChart(JComponent chart, FredLookAndFeel chartLaf) {
                // BorderLayout puts the top panel above the chart, and the chart takes the
                // remaining space in the center.
                JPanel panel = new JPanel(new BorderLayout());
                panel.add(topPanel, BorderLayout.NORTH);
                panel.add(chart, BorderLayout.CENTER);
                return new CloseableBufferedComponent(panel);
            }
        });
    }
}
