// Stand-in for the trading platform's small arrow icon.
package com.fenvetro.tos.gui.widgets;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Small filled triangle pointing in one direction, painted in the component's foreground.
 */
public class ArrowIcon implements Icon {

    /** Where the arrow points. */
    public enum Direction {
        UP, DOWN, LEFT, RIGHT
    }

    private static final int SIZE = 9;

    private final Direction direction;

    public ArrowIcon(Direction direction) {
        this.direction = direction;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(c != null ? c.getForeground() : java.awt.Color.BLACK);
        int half = SIZE / 2;
        int top = y + (SIZE - half) / 2;
        int left = x + (SIZE - half) / 2;
        switch (direction) {
            case DOWN:
                g.fillPolygon(new int[] {x, x + SIZE, x + half}, new int[] {top, top, top + half + 1}, 3);
                break;
            case UP:
                g.fillPolygon(new int[] {x, x + SIZE, x + half}, new int[] {top + half + 1, top + half + 1, top}, 3);
                break;
            case RIGHT:
                g.fillPolygon(new int[] {left, left, left + half + 1}, new int[] {y, y + SIZE, y + half}, 3);
                break;
            default:
                g.fillPolygon(new int[] {left + half + 1, left + half + 1, left}, new int[] {y, y + SIZE, y + half}, 3);
                break;
        }
    }

    @Override
    public int getIconWidth() {
        return SIZE;
    }

    @Override
    public int getIconHeight() {
        return SIZE;
    }
}
