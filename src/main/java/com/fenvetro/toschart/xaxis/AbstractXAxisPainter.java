/*
 * Paints an X axis strip from marks that were already calculated: the background is filled and
 * each label is drawn on a copy of the graphics context. paintBackground sets up the color, font
 * and antialiasing, then hands the component width and font metrics to the subclass's paintMarks.
 * paintForeground draws nothing. The preferred height leaves room for only one line of text.
 * drawString is the shared helper subclasses use to place each label, optionally centred on its
 * coordinate.
 */
package com.fenvetro.toschart.xaxis;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.xaxis.api.XAxisPainter;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.util.Collection;

/*
* The main and only assumption is that X axis description is landed on single line.
* */
public abstract class AbstractXAxisPainter<M> implements XAxisPainter<M> {
    /**
     * When true, a label is centred on its mark coordinate; when false, the coordinate is the
     * label's left edge.
     */
    protected final boolean onCenter;

    protected AbstractXAxisPainter() {
        this(true);
    }

    protected AbstractXAxisPainter(boolean onCenter) {
        this.onCenter = onCenter;
    }

    @Override
    public int getPreferredHeight(XAxisLafOwner laf, FontRenderContext fontRenderContext) {
        Font font = laf.getFontLookAndFeel().getFont();
        // Maximum character height rounded up plus 2 pixels; for example, 13.2 becomes 14 and then
        // 16.
        return (int)Math.ceil(font.getMaxCharBounds(fontRenderContext).getHeight()) + 2;
    }

    @Override
    public void paintBackground(ChartGraphics<? extends XAxisLafOwner> chartGraphics, Collection<AxisMark<M>> marks, XAxisConverter xAxisConverter, TimeAxisConverter timeAxisConverter, TimeFormatter formatter) {
        // Drawing on a copy keeps the color, font and rendering-hint changes out of the caller's
        // graphics; dispose at the end releases the copy.
        Graphics2D g2 = (Graphics2D)chartGraphics.getGraphics().create();
        Font font = chartGraphics.getLookAndFeel().getFontLookAndFeel().getFont();
        XAxisLafOwner laf = chartGraphics.getLookAndFeel();
        g2.setColor(laf.getBackgroundLookAndFeel().getBackgroundColor());
        g2.fillRect(0, 0, chartGraphics.getWidth(), chartGraphics.getHeight());
        g2.setColor(laf.getXAxisLookAndFeel().getAxisForeground());
        g2.setFont(font);
        GraphicsUtils.enableAntialiasing(g2);
        paintMarks(chartGraphics.getWidth(), marks, g2, g2.getFontMetrics());
        g2.dispose();
    }

    @Override
    public void paintForeground(ChartGraphics<? extends XAxisLafOwner> chartGraphics, Collection<AxisMark<M>> marks, XAxisConverter xAxisConverter, TimeAxisConverter timeAxisConverter, TimeFormatter formatter) {

    }

    protected abstract void paintMarks(int componentWidth, Collection<AxisMark<M>> marks, Graphics2D g2, FontMetrics fontMetrics);

    protected static void drawString(Graphics2D g2, int width, FontMetrics fm, int x, int y, String line, boolean onCenter) {
        int length = fm.stringWidth(line);
        // The width check uses x before it is shifted for centring; for example, with width 100, x
        // 90 and length 20, the sum is 110, so the label is dropped rather than clipped.
        if (x + length <= width) {
            if (onCenter)
                x -= (length / 2);
            g2.drawString(line, x, y);
        }
    }
}
