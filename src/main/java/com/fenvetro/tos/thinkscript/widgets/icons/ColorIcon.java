/*
 * Paints a colour swatch as a 20 by 10 pixel outlined box followed by a text label, and reports a
 * width that grows with the label length.
 */
package com.fenvetro.tos.thinkscript.widgets.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A Color object represented as an Icon, with a text label.
 *
 */
public class ColorIcon extends Component implements Icon {
    public final static int WIDTH = 20, HEIGHT = 10, INTERVAL = 5, BASE = 6;

    private Color interior;
    private String text;

    public ColorIcon(Color c, String s) {
        interior = c;
        text = s;
    }

    public Color getColor() {
        return interior;
    }

    public void setColor(Color c) {
        interior = c;
    }

    /**
     * Shifts the origin by (2, 1) and fills rows 1 to 9 inside the box, then outlines it in the
     * component's foreground colour. It draws the text with its baseline 25 pixels right of and 10
     * below the box corner, then undoes both translations and restores the colour.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Color old = g.getColor();
        g.translate(x + 2, y + 1);

        // Draw the interior
        g.setColor(interior);
        for (int i = 1; i < HEIGHT; i++)
            g.drawLine(1, i, WIDTH - 1, i);

        // Draw the border
        g.setColor(c.getForeground());
        g.drawLine(0, 0, 0, HEIGHT);
        g.drawLine(0, 0, WIDTH, 0);
        g.drawLine(WIDTH, 0, WIDTH, HEIGHT);
        g.drawLine(0, HEIGHT, WIDTH, HEIGHT);

        // Draw the text label
        g.translate(5 * INTERVAL, 10);
        g.drawString(text, 0, 0);
        g.translate(-(x + 2 + 5 * INTERVAL), -(y + 1 + 10));

        g.setColor(old);
    }

    public int getIconWidth() {
        // Allows 5 pixels per character: a three-letter label gives 20 + 5 + 15 = 40.
        return WIDTH + INTERVAL + INTERVAL * text.length();
    }

    public int getIconHeight() {
        return HEIGHT + 3;
    }
}
