// Stand-in for the trading platform's list bullet icon.
package com.fenvetro.tos.gui.widgets;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Round bullet in the component's foreground: a dot, or a ring when hollow.
 */
public class BulletIcon implements Icon {

    private static final int SIZE = 12;
    private static final int DOT = 6;

    private final boolean hollow;

    public BulletIcon(boolean hollow) {
        this.hollow = hollow;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(c != null ? c.getForeground() : java.awt.Color.BLACK);
        int off = (SIZE - DOT) / 2;
        if (hollow)
            g2.drawOval(x + off, y + off, DOT - 1, DOT - 1);
        else
            g2.fillOval(x + off, y + off, DOT, DOT);
        g2.dispose();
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
