/*
 * Draws the compact counter as a pentagon, a rectangle with a triangular arrow below for
 * COUNT_DOWN or above for COUNT_UP, holding one number: the count when counting up, the count left
 * when counting down. The polygon and component size are computed only in assignModel from the
 * total count's width and converter-scaled offsets, so paint reuses them. assignModel must run
 * before the first paint, because the shape is set only there.
 */
package com.fenvetro.toschart.control.tickcounter.view;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.control.tickcounter.laf.TickCounterLafOwner;
import com.fenvetro.toschart.control.tickcounter.laf.TickCounterLookAndFeel;
import com.fenvetro.toschart.control.tickcounter.model.TickCounterModel;
import com.fenvetro.toschart.control.tickcounter.model.TickCounterType;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;

public class TickCounterSmallView<L extends TickCounterLafOwner> extends TickCounterView<L> {

    /**
     * Offsets and heights in font-size converter units, turned into pixels on each use.
     */
    private static final float X_OFFSET = 0.5f;
    private static final float Y_TEXT_TO_ARROW_OFFSET = 0.3f;
    private static final float ARROW_HEIGHT = 0.9f;
    private static final float TEXT_HEIGHT = 1f;
    private static final float Y_TEXT_OFFSET_COUNT_UP = 2.2f;
    private static final float Y_TEXT_OFFSET_COUNT_DOWN = 1.5f;

    /**
     * Set only by assignModel; paint relies on it being present.
     */
    private Polygon shape;

    /**
     * @param type Must be {@link TickCounterType#COUNT_DOWN} or {@link TickCounterType#COUNT_UP}
     * @throws IllegalArgumentException if type is not equal to {@link TickCounterType#COUNT_DOWN}
     *                                  or {@link TickCounterType#COUNT_UP}
     */
    public TickCounterSmallView(TickCounterType type, L lafOwner) {
        super(type, lafOwner);
        // The check follows super because the superclass constructor call must come first.
        if (type != TickCounterType.COUNT_DOWN && type != TickCounterType.COUNT_UP) {
            throw new IllegalArgumentException("Wrong tick counter view");
        }
        // Non-opaque so the area outside the arrow shows what lies beneath the component.
        setOpaque(false);
    }

    @Override
    public void assignModel(TickCounterModel model) {
        super.assignModel(model);
        this.shape = calculatePolygon();
        updateSize(shape);
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        String text = createText();

        TickCounterLookAndFeel laf = lafOwner.getTickCounterLaf();
        Color background = isHighlighted
                ? laf.getTickCounterHoverBackground()
                : laf.getTickCounterRegularBackground();

        g2.setColor(background);
        g2.fillPolygon(shape);

        drawBorder(g2, shape);
        drawText(g2, text);

        g2.dispose();
        super.paintComponent(g);
    }

    private void drawBorder(Graphics2D g2, Polygon shape) {
        GraphicsUtils.enableAntialiasing(g2);
        TickCounterLookAndFeel laf = lafOwner.getTickCounterLaf();
        Color borderColor = isHighlighted
                ? laf.getTickCounterHoverBorderColor()
                : laf.getTickCounterRegularBorderColor();
        g2.setColor(borderColor);
        // Same 0.1-unit thickness that updateSize adds to the bounds, so the stroke fits inside
        // the component.
        int borderThickness = lafOwner.getFontSizeConverter().convertFontSizeToPixels(0.1f);
        g2.setStroke(new BasicStroke(borderThickness));
        g2.drawPolygon(shape);
    }

    private Polygon calculatePolygon() {
        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();

        int gap = fontSizeConverter.convertFontSizeToPixels(X_OFFSET);
        int spaceBeforeArrow = fontSizeConverter.convertFontSizeToPixels(Y_TEXT_TO_ARROW_OFFSET);
        int arrowHeight = fontSizeConverter.convertFontSizeToPixels(ARROW_HEIGHT);
        int textHeight = fontSizeConverter.convertFontSizeToPixels(TEXT_HEIGHT);

        // E.g. gap 6, text 12, space 4 and arrow 11 give a height of 33.
        int totalHeight = gap + textHeight + spaceBeforeArrow + arrowHeight;
        int totalWidth = calculateTotalWidth();

        if (getType() == TickCounterType.COUNT_DOWN) {
            // The body runs from 0 to y and the tip sits at the bottom middle; with a height of 33
            // and an arrow of 11, y = 22 and the tip is at (width / 2, 33).
            int y = totalHeight - arrowHeight;
            return new Polygon(new int[]{0, totalWidth, totalWidth, totalWidth / 2, 0},
                               new int[]{0, 0, y, totalHeight, y}, 5);
        } else {
            // The tip sits at the top middle and the body runs from arrowHeight down to
            // totalHeight.
            return new Polygon(new int[]{0, totalWidth / 2, totalWidth, totalWidth, 0},
                               new int[]{arrowHeight, 0, arrowHeight, totalHeight, totalHeight}, 5);
        }
    }

    private void drawText(Graphics2D g2, String text) {
        TickCounterLookAndFeel laf = lafOwner.getTickCounterLaf();
        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();

        Color digitColor = isHighlighted
                ? laf.getTickCounterHoverDigitColor()
                : laf.getTickCounterRegularDigitColor();

        g2.setColor(digitColor);

        // The baseline is lower for COUNT_UP because the arrow takes the top of the shape.
        float relativeY = getType() == TickCounterType.COUNT_UP
                ? Y_TEXT_OFFSET_COUNT_UP
                : Y_TEXT_OFFSET_COUNT_DOWN;
        int y = fontSizeConverter.convertFontSizeToPixels(relativeY);
        int gapSize = fontSizeConverter.convertFontSizeToPixels(X_OFFSET);
        int textWidth = Utils.calculateStringWidth(lafOwner.getFontLookAndFeel().getFont(), text);
        int totalWidth = calculateTotalWidth();
        // Centered but never closer than the gap to the left edge; width 45 and text 14 give x =
        // 15, while text wider than the width minus two gaps stays at the gap and can run past the
        // right side.
        int x = Math.max((totalWidth - textWidth) / 2, gapSize);
        g2.drawString(text, x, y);
    }

    private int calculateTotalWidth() {
        Font font = lafOwner.getFontLookAndFeel().getFont();
        // Width follows the digits of the total count, not of the number shown.
        String maxValue = String.valueOf(getModel().getTotalCount());
        int maxTextWidth = Utils.calculateStringWidth(font, maxValue);
        int gapSize = lafOwner.getFontSizeConverter().convertFontSizeToPixels(X_OFFSET);
        return maxTextWidth + 2 * gapSize;
    }

    private String createText() {
        TickCounterModel model = getModel();
        // COUNT_DOWN is the only other type the constructor accepts, so every non-up view shows
        // the count left.
        int count = getType() == TickCounterType.COUNT_UP ? model.getCount() : model.getCountLeft();
        return String.valueOf(count);
    }
}
