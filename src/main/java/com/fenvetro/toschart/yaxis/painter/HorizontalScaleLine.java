/*
 * Draws one line along y = 0 of its graphics context, width pixels long, so the caller must
 * translate to the wanted row first. Dashed strokes get solid ticks at the right end, and also at
 * the left end for a right axis. Any other stroke draws one plain line. The context's color and
 * stroke are restored afterwards.
 */
package com.fenvetro.toschart.yaxis.painter;

import com.fenvetro.toschart.axis.AxisUtil;
import com.fenvetro.toschart.view.Renderable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * {@link Renderable} implementation which draws one horizontal scale line.<br>
 * There can be several types of axis scale line: solid, dashed.
 */

public class HorizontalScaleLine implements Renderable {
    private final Color color;
    private final Stroke stroke;
    private final boolean leftAxis;
    private final int width;

    public HorizontalScaleLine(Color color, Stroke stroke, boolean leftAxis, int width) {
        this.color = color;
        this.stroke = stroke;
        this.leftAxis = leftAxis;
        this.width = width;
    }

    /**
     * Uses AxisUtil.DASH_STROKE as the stroke.
     */
    public HorizontalScaleLine(Color color, boolean leftAxis, int width) {
        this(color, AxisUtil.DASH_STROKE, leftAxis, width);
    }

    @Override
    public void render(Graphics2D g) {
        Stroke oldStroke = g.getStroke();
        Color oldColor = g.getColor();

        g.setColor(color);
        g.setStroke(stroke);

        // Only a BasicStroke with a dash array takes the dashed path; any other Stroke type is
        // drawn solid.
        if (stroke instanceof BasicStroke && ((BasicStroke) stroke).getDashArray() != null) {
            paintDashed(g);
        } else {
            paintSolid(g);
        }

        // Restores the caller's stroke and color, which the dashed path also changed to
        // SOLID_STROKE.
        g.setStroke(oldStroke);
        g.setColor(oldColor);
    }

    private void paintDashed(Graphics2D g) {

        // With width 100 on a right axis: dashed from 11 to 89, solid from 95 to 100, and solid
        // from 0 to 5. On a left axis the dashes start at 0 and there is no left tick.
        int l1 = leftAxis ? 0 : 11;
        g.drawLine(l1, 0, width - 5 - 6, 0);

        g.setStroke(AxisUtil.SOLID_STROKE);
        g.drawLine(width, 0, width - 5, 0);

        if (!leftAxis) {
            g.drawLine(0, 0, 5, 0);
        }
    }

    private void paintSolid(Graphics2D g) {
        g.drawLine(0, 0, width, 0);
    }

    @Override
    public boolean isReadyForRendering() {
        return true;
    }
}
