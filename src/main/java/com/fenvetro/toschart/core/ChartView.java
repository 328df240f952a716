/*
 * Builds the Swing view of a chart, with a layered pane holding the chart panel in the
 * BorderLayout centre and a scrollbar panel along the bottom. The same scrollbar is handed to the
 * chart's x-axis controller, a style panel can be attached later, and the update and repaint
 * methods forward to these parts.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.control.ChartPanel;
import com.fenvetro.toschart.control.ScrollbarPanel;
import com.fenvetro.toschart.control.StylePanel;
import com.fenvetro.toschart.facade.painters.ChartPainter;
import com.fenvetro.toschart.widgets.flyout.FlyoutPanel;
import com.fenvetro.toschart.widgets.flyout.FlyoutPanelPane;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class ChartView extends JPanel {
    /**
     * Optional and null until setManagePanel is called, so every use checks for null first.
     */
    private StylePanel managePanel;

    private final ChartPanel chartPanel;
    private final ScrollbarPanel scrollbarPanel;
    private final Chart chart;
    private final ChartLayeredPane chartLayeredPane;

    public ChartView(Chart chart, ChartPainter chartPainter) {
        super();

        setLayout(new BorderLayout());

        this.chart = chart;
        chartPanel = new ChartPanel(chart, chartPainter);
        scrollbarPanel = createScrollBar(chart);
        // Gives the x-axis controller the same scrollbar panel that is laid out below the chart.
        chart.getXAxisController().setScrollbarPanel(scrollbarPanel);

        // Must come after chart and chartPanel are assigned, because the anonymous pane reads both
        // fields.
        chartLayeredPane = createChartLayeredPane();
        add(chartLayeredPane, BorderLayout.CENTER);
        add(scrollbarPanel, BorderLayout.SOUTH);
    }

    private ChartLayeredPane createChartLayeredPane() {
        return new ChartLayeredPane(chart.getContext(), chartPanel) {
            @Override
            protected void addToParentComponent(JComponent comp) {
                FlyoutPanel flyoutPanel = getFlyoutPanel();
                // With no flyout panel, the component is added without a constraint, which
                // BorderLayout places at CENTER; otherwise the flyout direction chooses the border
                // region.
                if (flyoutPanel == null) {
                    // Just add to BorderLayout.CENTER
                    ChartView.this.add(comp);
                } else {
                    String layoutConst = flyoutPanel.getDirection().getPreferredBorderLayoutConst();
                    ChartView.this.add(comp, layoutConst);
                }
            }

            @Override
            protected void removeFromParentComponent(JComponent comp) {
                ChartView.this.remove(comp);
            }
        };
    }

    // can be overriden if needed
    protected ScrollbarPanel createScrollBar(Chart chart) {
        // Called from the constructor, so an override runs before any subclass fields are
        // initialised.
        return new ScrollbarPanel(chart.getContext(), chart.getContext().getEventManager());
    }

    public void updatePanels() {
        scrollbarPanel.updateControls();
        if (managePanel != null) {
            managePanel.updateControls();
        }
    }

    public void updateMyToolsPanelBounds() {
        chartLayeredPane.updateFlyoutPanelBounds();
    }

    public void transferFocusToChartPanel() {
        chartPanel.requestFocusInWindow();
    }

    /**
     * Does nothing without a style panel; otherwise it refreshes the controls, then lays out,
     * revalidates and repaints the panel so the new controls show.
     */
    public void repaintManagePanel() {
        if (managePanel != null) {
            managePanel.updateControls();
            managePanel.doLayout();
            managePanel.revalidate();
            managePanel.repaint();
        }
    }

    public void repaintChart(RepaintLayer fromLayer) {
        paintInBuffer(fromLayer);
        chartPanel.repaint();
    }

    /**
     * Only BACKGROUND_LAYER flags every subgraph for a full repaint; other layers change nothing
     * here, so repaintChart just repaints the panel.
     */
    public void paintInBuffer(RepaintLayer fromLayer) {
        if (fromLayer == RepaintLayer.BACKGROUND_LAYER) {
            chartPanel.getAllSubgraphsPanel().setNeedFullRepaint();
        }
    }

    public void setManagePanel(StylePanel value) {
        managePanel = value;
    }

    @Deprecated
    public StylePanel getManagePanel() {
        return managePanel;
    }

    public ChartPanel getChartPanel() {
        return chartPanel;
    }

    @Nullable
    public FlyoutPanel getMyToolsPanelView() {
        return chartLayeredPane.getFlyoutPanel();
    }

    public FlyoutPanelPane getChartLayeredPane() { return chartLayeredPane; }

    public ScrollbarPanel getScrollbarPanel() {
        return scrollbarPanel;
    }
}
