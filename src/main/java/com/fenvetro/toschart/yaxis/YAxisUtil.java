/*
 * Static helpers for drawing y-axis price labels. They measure text, draw a rounded label with
 * colours that contrast with the graphics background, and clamp a label's top so it stays inside
 * the axis height.
 */
package com.fenvetro.toschart.yaxis;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.core.ValuePainter;
import com.fenvetro.toschart.laf.FractionalPipsLafOwner;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.model.Value;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;

public class YAxisUtil {

    public static final int LABEL_RADIUS = 7;

    private YAxisUtil() {}

    public static int calculateStringWidth(Font font, FontRenderContext frc, String str) {
        GlyphVector gVector = font.createGlyphVector(frc, str);
        // Visual bounds are truncated to an int, so a width of 23.8 becomes 23.
        return (int) gVector.getVisualBounds().getWidth();
    }

    public static void paintLabel(Graphics2D g2, int xCoord, int yCoord, Value value, FractionalPipsLafOwner laf) {
        // Works on a copy of the graphics so the antialiasing and colour changes here do not leak
        // to the caller; the copy is disposed at the end.
        g2 = (Graphics2D) g2.create();
        GraphicsUtils.enableAntialiasing(g2);

        Color bgcolor = g2.getBackground();
        g2.setColor(bgcolor);

        FontMetrics fontMetrics = g2.getFontMetrics();

        // Height comes from the main part but width from the full value, so the box spans the
        // whole text.
        int height = (int) fontMetrics.getStringBounds(value.getMainPart(), g2).getHeight();
        int width = fontMetrics.stringWidth(value.getFullValue());

        g2.fillRoundRect(xCoord, yCoord, width + LABEL_RADIUS, height, LABEL_RADIUS, LABEL_RADIUS);
        g2.setColor(ColorUtils.getContrastMonochromeBorderColor(bgcolor));
        // The outline uses height - 1 because a drawn shape covers one pixel more than its size,
        // which keeps the border inside the filled area.
        g2.drawRoundRect(xCoord, yCoord, width + LABEL_RADIUS, height - 1, LABEL_RADIUS, LABEL_RADIUS);

        g2.setColor(ColorUtils.getContrastMonochromeTextColor(bgcolor));
        // The text starts LABEL_RADIUS / 2 = 3 pixels in from the box edge, with its baseline one
        // ascent below the box top.
        ValuePainter.paintPriceValue(g2, value, xCoord + LABEL_RADIUS / 2,
                (int) (yCoord +
                        fontMetrics.getLineMetrics(value.getFullValue(), g2).getAscent()),
                laf);

        g2.dispose();
    }

    // text is centered vertically on yCoord and kept within [0, maxHeight]
    public static int alignYCoord(Graphics2D g2, Value value, int yCoord, int maxHeight) {
        FontMetrics fontMetrics = g2.getFontMetrics();
        int textHeight = (int) fontMetrics.getStringBounds(value.getMainPart(), g2).getHeight();
        yCoord = yCoord - textHeight / 2;
        yCoord = Math.max(0, yCoord);
        // Example: yCoord 100, text height 12, maxHeight 98 gives 94, then min(86, 94) = 86. If
        // maxHeight is smaller than the text height, the result goes negative.
        yCoord = Math.min(maxHeight - textHeight, yCoord);
        return yCoord;
    }
}
