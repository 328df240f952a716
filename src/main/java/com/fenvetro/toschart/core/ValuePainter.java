package com.fenvetro.toschart.core;

import com.fenvetro.toschart.laf.FractionalPipsLafOwner;
import com.fenvetro.toschart.model.Value;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Helpful methods for painting values.
 */
public class ValuePainter {

    private ValuePainter() {
    }

    /**
     * paint value and return the length of the value string.
     *
     * @param g   current graphics.
     * @param value value for painting.
     * @param laf current laf.
     * @return the length of the value string.
     */
    public static int paintValue(Graphics2D g, Value value, int x, int y, FractionalPipsLafOwner laf) {
        // Without a fractional pip, the whole string is drawn with the caller's own font and
        // color.
        if (!value.hasFractionalPip()) {
            g.drawString(value.getFullValue(), x, y);
            return getStringLength(g, g.getFont(), value.getFullValue());
        }

        // Drawing goes to a copy, so the font and color changes below stay out of the caller's
        // graphics.
        g = (Graphics2D) g.create();

        Font currentFont = g.getFont();
        String pricePart = value.getMainPart();
        // The width of the main part is the x offset where the pip starts.
        int length = getStringLength(g, currentFont, pricePart);
        g.drawString(pricePart, x, y);

        if (!value.hasFractionalPip()) {
            return length;
        }
        Font smallFont = createFractionalPipFont(laf, currentFont);
        Color curColor = g.getColor();
        // Same hue at alpha 150 out of 255, so the pip is drawn partly transparent.
        Color smallTextColor = new Color(curColor.getRed(), curColor.getGreen(), curColor.getBlue(), 150);
        g.setFont(smallFont);
        g.setColor(smallTextColor);
        String fractionalPip = value.getFractionalPip();
        g.drawString(fractionalPip, x + length, y);
        int pipLength = getStringLength(g, smallFont, fractionalPip);
        g.dispose();
        // Total width is the main part plus the pip; for example, 40 px plus 6 px gives 46 px.
        return length + pipLength;
    }

    /**
     * paint price value and return the length of the value string.
     *
     * @param g       current graphics.
     * @param value   value for painting.
     * @param laf     current laf.
     * @return the length of the value string.
     */
    public static int paintPriceValue(Graphics2D g, Value value, int x, int y, FractionalPipsLafOwner laf) {
        return paintValue(g, value, x, y, laf);
    }


    /**
     * create font for the fractional part of price value.
     *
     * @param laf             current laf.
     * @param baseFont        font for derive the new font.
     * @return font for the fractional part of price value.
     */
    public static Font createFractionalPipFont(FractionalPipsLafOwner laf, Font baseFont) {
        // Keeps the base font's family and style and changes only the size.
        return baseFont.deriveFont(baseFont.getStyle(),
                laf.getFractionalPipsLookAndFeel().getFractionalPipFontSize());
    }


    public static int getStringLength(final Graphics2D g, final Font font, final String str) {
        // The width is rounded to the nearest whole pixel; for example, 12.5 becomes 13.
        return (int) Math.round(g.getFontMetrics(font).getStringBounds(str, g).getWidth());
    }

}
