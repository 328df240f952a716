/*
 * Paints the value axis on a copy of the graphics. It fills the whole area with the supplied
 * background, then draws each mark in the supplied font color with the look-and-feel font enlarged
 * three times. The text color comes from the fontColor supplier at each paint, not from the fg
 * argument.
 */
package com.fenvetro.toschart.tvchart.painters;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.yaxis.DefaultYAxisPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.Collection;
import java.util.function.Supplier;

public class TvChartYAxisPainter<I extends IndicatorModel> extends DefaultYAxisPainter<I> {
    private final Supplier<Color> bgColor;
    private final Supplier<Color> fontColor;

    private static final float FONT_MULTIPLIER = 3;

    public TvChartYAxisPainter(Supplier<Color> bgColor, Supplier<Color> fontColor) {
        super(false);
        this.bgColor = bgColor;
        this.fontColor = fontColor;
    }

    @Override
    public void paint(ChartGraphics<? extends YAxisLafOwner> chartGraphics, Color fg, Collection<AxisMark<Value>> axisMarks,
                      SubgraphModel<I> subgraphModel) {
        // The copy keeps color, font and antialiasing changes local and is disposed after every
        // mark is drawn.
        Graphics2D g = (Graphics2D) chartGraphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g);
        g.setColor(bgColor.get());
        int width = chartGraphics.getWidth();
        g.fillRect(0, 0, width, chartGraphics.getHeight());
        g.setColor(fontColor.get());

        Font font = chartGraphics.getLookAndFeel().getFontLookAndFeel().getFont();
        // For example, a 12pt font becomes 36pt.
        font = font.deriveFont(font.getSize() * FONT_MULTIPLIER);
        g.setFont(font);

        // Marks are drawn in the collection's iteration order, all with the same font and color.
        for (AxisMark<Value> mark : axisMarks) {
            paintMark(g, width, mark, subgraphModel);
        }
        g.dispose();
    }
}
