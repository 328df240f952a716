/*
 * Paints the two-line labels produced by EccXAxisCalculator. Each mark's first string is drawn
 * horizontally centered on its coordinate and the second one font line lower. The axis has a fixed
 * height computed at construction, and the pair of lines is vertically centered within it.
 */
package com.fenvetro.toschart.earnings.comparechart.xaxis;

import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.earnings.comparechart.laf.EccLookAndFeel;
import com.fenvetro.toschart.xaxis.AbstractXAxisPainter;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;
import com.fenvetro.util.Pair;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.util.Collection;

public class EccXAxisPainter extends AbstractXAxisPainter<Pair<String, String>> {
    private static final float AXIS_HEIGHT = 4f;
    private static final int TWO_LINES = 2;

    private final int axisHeight;

    public EccXAxisPainter(EccLookAndFeel laf) {
        // AXIS_HEIGHT is a font-size value converted to pixels once; getPreferredHeight returns
        // this result regardless of its arguments.
        axisHeight = laf.getFontSizeConverter().convertFontSizeToPixels(AXIS_HEIGHT);
    }

    @Override
    public int getPreferredHeight(XAxisLafOwner laf, FontRenderContext context) {
        return axisHeight;
    }

    @Override
    protected void paintMarks(int componentWidth,
                              Collection<AxisMark<Pair<String, String>>> marks,
                              Graphics2D g2,
                              FontMetrics fm) {
        for (AxisMark<Pair<String, String>> mark : marks) {
            Pair<String, String> value = mark.getValue();
            int y = calcFirstLineY(fm);
            int x = mark.getCoordinate();
            drawString(g2, componentWidth, fm, x, y, value.first, onCenter);
            y += fm.getHeight();
            drawString(g2, componentWidth, fm, x, y, value.second, onCenter);
        }
    }

    private int calcFirstLineY(FontMetrics fm) {
        // Centers a two-line block, 2*height minus one leading tall, in axisHeight; e.g.
        // axisHeight 60, height 15, leading 3, ascent 11 gives 11 + (60 - 30 + 3) / 2 = 27 with
        // integer division.
        return fm.getAscent() + (axisHeight - TWO_LINES * fm.getHeight() + fm.getLeading()) / 2;
    }
}
