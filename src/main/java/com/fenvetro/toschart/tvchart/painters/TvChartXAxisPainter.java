/*
 * Paints the time axis. The background and text colors are read from suppliers at every paint, and
 * the look-and-feel font is enlarged three times. getPreferredHeight measures the same enlarged
 * font, so the axis reserves enough height for the labels that paintBackground draws.
 */
package com.fenvetro.toschart.tvchart.painters;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.xaxis.DefaultXAxisPainter;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.util.Collection;
import java.util.function.Supplier;

public class TvChartXAxisPainter extends DefaultXAxisPainter {

    /**
     * Suppliers are queried at each paint, so a color change shows on the next repaint without
     * replacing the painter.
     */
    private final Supplier<Color> bgColor;
    private final Supplier<Color> fontColor;

    /**
     * Scales the look-and-feel font size; for example, a 12pt font is drawn at 36pt.
     */
    private static final float FONT_MULTIPLIER = 3;

    public TvChartXAxisPainter(Supplier<Color> bgColor, Supplier<Color> fontColor) {
        super(true);
        this.bgColor = bgColor;
        this.fontColor = fontColor;
    }

    @Override
    public int getPreferredHeight(XAxisLafOwner laf, FontRenderContext context) {
        Font font = laf.getFontLookAndFeel().getFont();
        font = font.deriveFont(font.getSize() * FONT_MULTIPLIER);
        // The height is the ceiling of the tallest glyph bound plus 2 pixels. For example, a bound
        // of 40.3 gives 41 + 2 = 43.
        return (int) Math.ceil(font.getMaxCharBounds(context).getHeight()) + 2;
    }

    @Override
    public void paintBackground(ChartGraphics<? extends XAxisLafOwner> chartGraphics,
                                Collection<AxisMark<String>> axisMarks, XAxisConverter xAxisConverter, TimeAxisConverter timeAxisConverter, TimeFormatter timeFormatter) {
        // Works on a copy of the graphics, so the color, font and antialiasing set below do not
        // leak to the caller. The copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        Font font = chartGraphics.getLookAndFeel().getFontLookAndFeel().getFont();
        font = font.deriveFont(font.getSize() * FONT_MULTIPLIER);
        GraphicsUtils.enableAntialiasing(g2);
        g2.setColor(bgColor.get());
        g2.fillRect(0, 0, chartGraphics.getWidth(), chartGraphics.getHeight());
        g2.setColor(fontColor.get());
        g2.setFont(font);
        // Passes the metrics of the same enlarged font set on g2, so mark placement matches the
        // drawn text size.
        paintMarks(chartGraphics.getWidth(), axisMarks, g2, g2.getFontMetrics(font));
        g2.dispose();
    }
}
