/*
 * Renders one vertical scale line at x 0 over the given height, solid at both ends and dashed
 * between; the static paint lets callers draw it without an instance.
 */
package com.fenvetro.toschart.xaxis.painter;

import com.fenvetro.toschart.axis.AxisUtil;
import com.fenvetro.toschart.view.Renderable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class VerticalScaleLine implements Renderable {

    private final Color color;
    private final int height;

    public VerticalScaleLine(Color color, int height) {
        this.color = color;
        this.height = height;
    }

    @Override
    public void render(Graphics2D g) {
        paint(g, color, height);
    }

    /**
     * Restores the stroke afterwards but leaves the colour set. For height 100 the dash runs from
     * 11 to 89 and the solid parts cover 0 to 5 and 95 to 100, leaving six-pixel gaps.
     */
    public static void paint(Graphics2D g, Color color, int height) {
        Stroke oldStroke = g.getStroke();
        g.setColor(color);
        g.setStroke(AxisUtil.DASH_STROKE);
        // dashed middle part, solid short dashes at both ends
        g.drawLine(0, 11, 0, height - 5 - 6);
        g.setStroke(oldStroke);
        g.drawLine(0, 0, 0, 5);
        g.drawLine(0, height, 0, height - 5);
    }

    @Override
    public boolean isReadyForRendering() {
        return true;
    }


}
