/*
 * Painting helpers sized in font-size units that a FontSizeConverter turns into pixels: centered
 * text, a bordered circle and a rounded text label. paintTextLabel works on a copy of the
 * Graphics2D, draws its background, delegates the text to paintCenteredText and returns the label
 * bounds. The other two helpers leave their font, color or stroke changes on the caller's
 * graphics.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;

class PaintUtils {
    private static final float BORDER_FONT_SIZE = 0.1f;

    /**
     * Package-visible label height. Labels take this height from the font-size converter
     * regardless of the font's own metrics.
     */
    static final float LABEL_HEIGHT_FONT_SIZE = 1.5f;
    private static final float LABEL_PADDING_FONT_SIZE = 0.5f;
    private static final float LABEL_BORDER_RADIUS_FONT_SIZE = 0.1f;

    private PaintUtils() {
    }

    static void paintCenteredText(Graphics2D g2, int x, int y,
                                  String text, Font font, Color textColor)
    {
        g2.setFont(font);
        FontMetrics fm = g2.getFontMetrics();

        double textWidth = fm.stringWidth(text);

        // Centers the text line on y: moving up half the line height reaches its top, then adding
        // the ascent reaches the baseline. Example: height 20, ascent 15 and y 100 give 100 - 10 +
        // 15 = 105. The halving is integer division.
        float baselineY = y - fm.getHeight() / 2 + fm.getAscent();

        g2.setColor(textColor);
        g2.drawString(text, (float) (x - textWidth * 0.5), baselineY);
    }

    static Ellipse2D paintBorderedCircle(Graphics2D g2,
                                         FontSizeConverter fontSizeConverter,
                                         int x, int y, float radiusFontSize,
                                         Color fillColor, Color borderColor)
    {
        int radius = fontSizeConverter.convertFontSizeToPixels(radiusFontSize);
        // The box is 2r square starting at (x - r, y - r), so (x, y) is the center. The shape is
        // returned so the caller gets the painted bounds.
        Ellipse2D shape = new Ellipse2D.Float(x - radius, y - radius, 2 * radius, 2 * radius);

        // BasicStroke centers the line on the outline, so half the border width lies outside the
        // radius.
        g2.setStroke(new BasicStroke(fontSizeConverter.convertFontSizeToPixels(BORDER_FONT_SIZE)));
        g2.setColor(fillColor);
        g2.fill(shape);
        g2.setColor(borderColor);
        g2.draw(shape);
        return shape;
    }

    static Rectangle paintTextLabel(Graphics2D g,
                                    Point center,
                                    String text,
                                    Color textColor,
                                    Color textBackgroundColor,
                                    PatternWizardLafOwner lafOwner)
    {
        // Drawing on a copy keeps the font and color changes from leaking to the caller. The copy
        // is disposed after painting.
        Graphics2D g2 = (Graphics2D) g.create();
        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
        Font font = lafOwner.getPatternWizardLaf()
            .getMixedCandlesFont()
            .deriveFont(Font.BOLD);
        g2.setFont(font);
        FontMetrics fm = g2.getFontMetrics();
        int textWidth = fm.stringWidth(text);

        int centerX = (int) center.getX();
        int centerY = (int) center.getY();
        // Example: center x 100, text 40 px wide and padding 5 px give textLeft 80, left 75 and
        // width 50, so the label spans 75 to 125.
        int textLeft = centerX - (textWidth / 2);

        int horizontalPadding = fontSizeConverter.convertFontSizeToPixels(LABEL_PADDING_FONT_SIZE);
        int height = fontSizeConverter.convertFontSizeToPixels(LABEL_HEIGHT_FONT_SIZE);
        int width = textWidth + (2 * horizontalPadding);
        // The box is centered on centerY just as paintCenteredText centers the text line, so text
        // and background share the same middle.
        int top = centerY - height / 2;
        int left = textLeft - horizontalPadding;

        g2.setColor(textBackgroundColor);
        int borderDiameter = 2 * fontSizeConverter.convertFontSizeToPixels(LABEL_BORDER_RADIUS_FONT_SIZE);
        g2.fillRoundRect(left, top, width, height, borderDiameter, borderDiameter);

        paintCenteredText(g2, centerX, centerY, text, font, textColor);
        g2.dispose();

        return new Rectangle(left, top, width, height);
    }
}
