/*
 * Lays out the subgraph multipane above the chart's x-axis and ties painting to the chart's
 * buffers. A real size change marks a full repaint; the next paint that finds data sets the
 * background, asks the chart to revalidate its buffers with that flag and clears it. The inner
 * panel reports on each bounds change whether it is narrower or shorter than the thresholds to the
 * chart context.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.control.subgraph.SubgraphMultiPane;
import com.fenvetro.toschart.facade.painters.ChartPainter;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ChartSubgraphPanel extends JPanel {
    private boolean needFullRepaint;
    private final SubgraphMultiPane subgraphMultiPane;
    private final Chart chart;

    public ChartSubgraphPanel(Chart chart, ChartPainter chartPainter) {
        super(new BorderLayout());
        this.chart = chart;
        setDoubleBuffered(false);
        subgraphMultiPane = new SubgraphMultiPane(chart.getContext(), chartPainter.getBehaviour());
        JComponent component = new JPanel(new BorderLayout()) {
            @Override
            public void setBounds(int x, int y, int width, int height) {
                // Recomputed on every bounds change before the children are laid out, e.g. a
                // height of 150 against a threshold of 200 marks the chart height small.
                chart.getContext().setChartHeightSmall(height < chart.getHeightThreshold());
                chart.getContext().setChartWidthSmall(width < chartPainter.getBehaviour().getWidthThreshold());
                super.setBounds(x, y, width, height);
            }
        };
        component.add(subgraphMultiPane, BorderLayout.CENTER);
        component.add(chart.getXAxis(), BorderLayout.SOUTH);
        add(component, BorderLayout.CENTER);
    }

    public SubgraphMultiPane getSubgraphMultiPane() {
        return subgraphMultiPane;
    }

    @Override
    public void paint(Graphics g) {
        ChartContext context = chart.getContext();
        // Read before it is cleared below, so this paint still sees the request.
        boolean fullRepaint = needFullRepaint;
        boolean dataExists = context.isDataExists();
        // Without data the flag stays set, so the first paint that has data still does the full
        // revalidation.
        if (dataExists) {
            setBackground(context.getLookAndFeel().getBackgroundLookAndFeel().getBackgroundColor());
            needFullRepaint = false;
            chart.revalidateBuffersIfNeeded(fullRepaint);
        }
        paintInternal(g, dataExists && fullRepaint);
    }

    private void paintInternal(Graphics g, boolean fullRepaint) {
        super.paint(g);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // Only a change of size marks a full repaint; a pure move does not.
        if (getWidth() != width || height != getHeight()) {
            setNeedFullRepaint();
        }
        super.setBounds(x, y, width, height);
    }

    /**
     * Public so other code can force the full buffer revalidation on the next paint with data.
     */
    public void setNeedFullRepaint() {
        needFullRepaint = true;
    }
}
