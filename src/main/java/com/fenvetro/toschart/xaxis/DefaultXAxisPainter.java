/*
 * Draws each mark's string value on one text line at its coordinate, using the shared drawString
 * helper and the centring flag.
 */
package com.fenvetro.toschart.xaxis;

import com.fenvetro.toschart.axis.api.AxisMark;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.Collection;

public class DefaultXAxisPainter extends AbstractXAxisPainter<String> {

    public DefaultXAxisPainter() {
        this(true);
    }

    public DefaultXAxisPainter(boolean onCenter) {
        super(onCenter);
    }

    @Override
    protected void paintMarks(int componentWidth, Collection<AxisMark<String>> marks, Graphics2D g2, FontMetrics fm) {
        // Putting the baseline at ascent plus one keeps the text one pixel below the top of the
        // strip.
        int ycoord = fm.getAscent() + 1;
        for (AxisMark<String> mark : marks) {
            drawString(g2, componentWidth, g2.getFontMetrics(),
                    mark.getCoordinate(), ycoord, mark.getValue(), onCenter);
        }
    }
}
