/*
 * Draws a text string as an icon: the text is padded with a space on each side and laid out once
 * into glyphs with an antialiased, fractional-metrics context. Width is the logical width plus 4,
 * leaving room for the 2-pixel drawing offset on each side, and height comes from the line
 * metrics.
 */
package com.fenvetro.toschart.widgets;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;

import javax.swing.Icon;

public class DefaultTextIcon implements Icon {
    private final GlyphVector glyphs;
    private final int width;
    private final int height;
    private final float ascent;

    public DefaultTextIcon(Font font, String text) {
        text = String.format(" %s ", text);
        FontRenderContext ctx = new FontRenderContext(null, true, true);

        LineMetrics lm = font.getLineMetrics(text, ctx);
        glyphs = font.createGlyphVector(ctx, text);
        width = (int) (glyphs.getLogicalBounds().getWidth() + 4);
        ascent = lm.getAscent();
        height = (int) lm.getHeight();
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        // With no component the Graphics keeps its current color; the baseline sits one ascent
        // below y.
        if (c != null) {
            g2.setColor(c.getForeground());
        }
        g2.drawGlyphVector(glyphs, x + 2, y + ascent);
        g2.dispose();
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }
}
