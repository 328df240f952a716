/*
 * Switches one card-layout panel between the FRED catalogue and the FRED chart. The constructor
 * waits for the root category, builds a local search over its instruments, and gives the catalogue
 * open as its selection callback. open points the chart's subscription at the chosen series and
 * shows the chart card. The builder receives this object as the navigation controller, so the
 * chart's back and home buttons call goToPrevScreen and goHome here. close empties the chart's
 * subscription.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.facade.SharingService;
import com.fenvetro.toschart.fred.dataprovider.CategoryProvider;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionKey;
import com.fenvetro.toschart.fred.model.FredModel;
import com.fenvetro.toschart.fred.search.LocalFredSearchEngine;
import com.fenvetro.toschart.fred.ui.FredPanel;
import com.fenvetro.toschart.fred.ui.chart.FredChart;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredNavigationController;
import com.fenvetro.toschart.stub.DefaultChartStubPainter;
import com.fenvetro.toschart.stub.StubComponent;
import com.fenvetro.toschart.stub.laf.StubLafOwner;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

/**
 * The FRED window: the catalogue, whose categories and series come from the category service, and the FRED chart,
 * which shows the series chosen in the catalogue; the chart's back and home buttons return to the catalogue.
 */
public class ExampleFredChart implements ExampleSideChart, FredNavigationController {
    /**
     * Card names, shared by view.add and layout.show.
     */
    private static final String CATALOGUE = "catalogue";
    private static final String CHART = "chart";

    private final CardLayout layout = new CardLayout();
    private final JPanel view = new JPanel(layout);
    private final FredPanel catalogue;
    private final ExampleFredChartBuilder builder;
    private final FredChart chart;
    /**
     * Null until the first open call; the chart reads it through getLastSymbol.
     */
    @Nullable
    private String lastSymbol;

    public ExampleFredChart(FredLookAndFeel laf, StubLafOwner stubLaf, CategoryProvider categoryProvider,
            QdAgentProvider agentProvider, SharingService sharingService) {
        // join waits for category 0, so construction blocks until the root category arrives and
        // fails if the request fails.
        FredModel model = new FredModel(categoryProvider.requestCategory(0).join());
        catalogue = new FredPanel(laf, () -> new StubComponent(new DefaultChartStubPainter(), stubLaf),
                categoryProvider, new LocalFredSearchEngine(model.instrumentsStream(), true), this::open);
        // Passing this means the top panel's navigation buttons call back into this object.
        builder = new ExampleFredChartBuilder(laf, agentProvider, this, sharingService);
        chart = builder.buildChart();
        // CardLayout shows the first card added, so the catalogue is visible until open is called.
        view.add(catalogue, CATALOGUE);
        view.add(chart.getView(), CHART);
    }

    /**
     * Shows the series in the chart.
     */
    public void open(FredInstrument instrument) {
        lastSymbol = instrument.getSymbol();
        // The chart is subscribed before its card is shown.
        chart.getSubscriptionModel().setSubscriptionKey(FredSubscriptionKey.createDefaultKey(instrument));
        layout.show(view, CHART);
    }

    public FredPanel getCatalogue() {
        return catalogue;
    }

    public FredChart getChart() {
        return chart;
    }

    @Override
    public void goHome() {
        // Unlike goToPrevScreen, this also returns the catalogue to its first level before showing
        // it.
        catalogue.toFirstLevel();
        layout.show(view, CATALOGUE);
    }

    @Override
    public void goToPrevScreen() {
        layout.show(view, CATALOGUE);
    }

    @Nullable
    @Override
    public String getLastSymbol() {
        return lastSymbol;
    }

    @Override
    public String getPrevScreenName() {
        // The back button is labelled with the catalogue's current page name.
        return catalogue.getPageName();
    }

    @Override
    public JComponent getView() {
        return view;
    }

    @Override
    public void close() {
        // Clearing the key drops the chart's data subscription; the cards stay in the panel.
        chart.getSubscriptionModel().setSubscriptionKey(FredSubscriptionKey.EMPTY_SUBSCRIPTION);
    }
}
