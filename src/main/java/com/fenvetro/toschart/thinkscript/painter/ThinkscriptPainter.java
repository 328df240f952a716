/*
 * Base for thinkscript painters that binds the palette color converter and sends both drawing
 * entry points into one paint method, with a flag telling which pass is running. paintForeground
 * passes true and drops the crosshair point, and paintBackground passes false. The default paint
 * does nothing, so a subclass overrides paint alone and returns early for the pass it skips.
 */
package com.fenvetro.toschart.thinkscript.painter;

import com.fenvetro.toschart.base.painter.BaseDataSequencePainter;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteColorConverter;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;

import java.awt.geom.Point2D;

/**
 * Helper class for ThinkScript painters.
 * <p>
 * Two common method paintForeground and paintBackground were merged into method paint.
 */
public abstract class ThinkscriptPainter<T>
    extends BaseDataSequencePainter<PaletteBasedColor, ToschartThinkScriptLafOwner, T> {
    protected ThinkscriptPainter() {
        super(PaletteColorConverter.converter());
    }

    @Override
    public void paintForeground(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics, T model,
        VisibleChartData chartData, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
        ChartFormatter formatter, Point2D crosshairPoint) {
        // The crosshair point is not forwarded, so subclasses cannot place foreground drawing by
        // it.
        paint(graphics, model, chartData, xAxisConverter, yAxisConverter, formatter, true);
    }

    @Override
    public void paintBackground(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics, T model,
        VisibleChartData chartData, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
        ChartFormatter formatter) {
        paint(graphics, model, chartData, xAxisConverter, yAxisConverter, formatter, false);
    }

    /**
     * Empty by default: a subclass that does not override it draws nothing in either pass.
     */
    protected void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics, T model,
        VisibleChartData chartData, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
        ChartFormatter formatter, boolean foreground) {

    }
}
