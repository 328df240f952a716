/*
 * Draws a horizontal line at the value of the first visible item, spanning from the center of the
 * first visible bar to the center of the last. Color and value key are fixed at construction,
 * while the stroke is built on each paint from the look-and-feel through the supplied function.
 */
package com.fenvetro.toschart.simplechart.painters;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.function.Function;

/**
 * Painter to draw line from first visible bar.
 */
public class InitialPriceLinePainter<L extends FontSizeConverterOwner> implements BackgroundPainter<L> {

    private final DoubleKey valueKey;
    private final Color lineColor;
    private final ConvertersAndFormatters cf;
    private final Function<FontSizeConverterOwner, Stroke> strokeBuilder;

    public InitialPriceLinePainter(DoubleKey valueKey, Color lineColor,
            ConvertersAndFormatters cf, Function<FontSizeConverterOwner, Stroke> strokeBuilder) {
        this.valueKey = valueKey;
        this.lineColor = lineColor;
        this.cf = cf;
        this.strokeBuilder = strokeBuilder;
    }

    @Override
    public void paint(ChartGraphics<? extends L> chartGraphics, VisibleChartData visibleData) {
        // With no visible items there is no starting value and no span to draw.
        if (visibleData.size() == 0) {
            return;
        }
        double value = visibleData.getVisibleItems().get(0).getValue(valueKey);
        XAxisConverter xConverter = cf.getXConverter();

        // Both ends use bar centers by visible index, e.g. 20 visible items span index 0 to 19;
        // with one item the line has zero length.
        int from = (int) PaintUtils.calculateBarCenter(xConverter, 0);
        int to = (int) PaintUtils.calculateBarCenter(xConverter, visibleData.getVisibleItems().size() - 1);
        int y = (int) cf.getYConverter(null).convertValueToCoordinate(value);

        // A copy of the graphics is drawn on and then disposed, so the color, stroke and
        // antialiasing settings do not carry over to other painters.
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        L laf =  chartGraphics.getLookAndFeel();
        GraphicsUtils.enableAntialiasing(g2);
        g2.setColor(lineColor);
        g2.setStroke(strokeBuilder.apply(laf));
        g2.drawLine(from, y, to, y);
        g2.dispose();
    }
}
