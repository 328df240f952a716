// Stand-in for the thinkScript engine's icon showing a line style.
package com.fenvetro.tos.thinkscript.widgets.icons;

import com.fenvetro.tos.thinkscript.constants.CurveConstants;

import javax.swing.Icon;
import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A short horizontal line drawn in a line style ({@link CurveConstants} id).
 */
public class CurveStyleIcon implements Icon {
    private static final int WIDTH = 40;
    private static final int HEIGHT = 12;

    private final int style;

    public CurveStyleIcon(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setColor(c != null ? c.getForeground() : java.awt.Color.BLACK);
            g2.setStroke(strokeOf(style));
            g2.drawLine(x + 2, y + HEIGHT / 2, x + WIDTH - 2, y + HEIGHT / 2);
        } finally {
            g2.dispose();
        }
    }

    private static BasicStroke strokeOf(int style) {
        if (style == CurveConstants.LONG_DASH.getId())
            return new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {8, 4}, 0);
        if (style == CurveConstants.MEDIUM_DASH.getId())
            return new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {5, 3}, 0);
        if (style == CurveConstants.SHORT_DASH.getId())
            return new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {3, 3}, 0);
        if (style == CurveConstants.POINTS.getId())
            return new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {1, 3}, 0);
        return new BasicStroke(1);
    }

    @Override
    public int getIconWidth() {
        return WIDTH;
    }

    @Override
    public int getIconHeight() {
        return HEIGHT;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CurveStyleIcon && ((CurveStyleIcon) o).style == style;
    }

    @Override
    public int hashCode() {
        return style;
    }
}
