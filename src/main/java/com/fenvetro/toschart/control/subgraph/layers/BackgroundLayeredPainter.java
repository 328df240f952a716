/*
 * Adapts an IndicatorPanelBackgroundPainter to the BackgroundPainter interface. Each paint call
 * ignores the visible data and fills with the background color read from the chart context at that
 * moment, so a color change in the context appears on the next repaint.
 */
package com.fenvetro.toschart.control.subgraph.layers;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.IndicatorPanelBackgroundPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.model.ChartLookAndFeel;

public class BackgroundLayeredPainter implements BackgroundPainter<ChartLookAndFeel> {
    private final IndicatorPanelBackgroundPainter painter;
    private final ChartContext context;

    public BackgroundLayeredPainter(IndicatorPanelBackgroundPainter painter, ChartContext context) {
        this.painter = painter;
        this.context = context;
    }

    @Override
    public void paint(ChartGraphics<? extends ChartLookAndFeel> chartGraphics, VisibleChartData visibleData) {
        painter.paint(chartGraphics, context.getBackgroundColor());
    }
}
