/*
 * Draws the detailed tick counter: a filled, bordered rectangle holding two lines, "count out of
 * total" and "count-left remaining", with numbers and words in separate colors. The box size comes
 * from the current string widths and converter-scaled offsets, and is recomputed both on model
 * assignment and on every paint, so the component grows when a number gains digits. Colors come
 * from the look-and-feel, chosen by the inherited highlight flag.
 */
package com.fenvetro.toschart.control.tickcounter.view;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.control.tickcounter.laf.TickCounterLafOwner;
import com.fenvetro.toschart.control.tickcounter.laf.TickCounterLookAndFeel;
import com.fenvetro.toschart.control.tickcounter.model.TickCounterModel;
import com.fenvetro.toschart.control.tickcounter.model.TickCounterType;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class TickCounterDetailedView<L extends TickCounterLafOwner> extends TickCounterView<L> {
    /**
     * Localized once at class load; their widths are measured on each layout, so translations of
     * any length fit.
     */
    private static final String OUT_OF = LocalizerHook.getString_u("toschart.control.tickcounter.view.TickCounterDetailedView.OutOf", " out of ");
    private static final String REMAINING = LocalizerHook.getString_u("toschart.control.tickcounter.view.TickCounterDetailedView.Remaining", " remaining");

    public TickCounterDetailedView(L lafOwner) {
        super(TickCounterType.DETAILED, lafOwner);
    }

    @Override
    public void assignModel(TickCounterModel model) {
        super.assignModel(model);
        // Sizes the component at once, so layout sees a preferred size before the first paint.
        updateSize(calculateBox());
    }

    private static int getWidth(Font font, String s) {
        return Utils.calculateStringWidth(font, s);
    }

    @Override
    public void paintComponent(Graphics g) {
        // Paints on a copy so antialiasing and color changes do not leak into the caller's
        // Graphics; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        GraphicsUtils.enableAntialiasing(g2);

        Rectangle box = calculateBox();

        // Resizing here keeps the bounds in step with counts that changed since the model was
        // assigned.
        updateSize(box);
        drawBox(g2, box);
        drawBorder(g2, box);
        drawText(g2);

        g2.dispose();
        super.paintComponent(g);
    }

    private void drawBox(Graphics2D g2, Rectangle box) {
        TickCounterLookAndFeel laf = lafOwner.getTickCounterLaf();
        Color background = isHighlighted
                    ? laf.getTickCounterHoverBackground()
                    : laf.getTickCounterRegularBackground();
        g2.setColor(background);
        g2.fillRect(0, 0, box.width, box.height);
    }

    private void drawBorder(Graphics2D g2, Rectangle box) {
        TickCounterLookAndFeel laf = lafOwner.getTickCounterLaf();
        Color color = isHighlighted ? laf.getTickCounterHoverBorderColor() : laf.getTickCounterRegularBorderColor();
        g2.setColor(color);
        // drawRect outlines a (width + 1) by (height + 1) area, so the right and bottom edges fall
        // one pixel past the fill; updateSize pads the component by the border thickness for them.
        g2.drawRect(0, 0, box.width, box.height);
    }

    private void drawText(Graphics2D g2) {
        TickCounterModel model = getModel();

        Font font = lafOwner.getFontLookAndFeel().getFont();
        TickCounterLookAndFeel laf = lafOwner.getTickCounterLaf();
        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();

        Color digitColor = isHighlighted ? laf.getTickCounterHoverDigitColor() : laf.getTickCounterRegularDigitColor();
        Color textColor = isHighlighted ? laf.getTickCounterHoverTextColor() : laf.getTickCounterRegularTextColor();

        /* Draw count out of total count line */
        int firstLineY = fontSizeConverter.convertFontSizeToPixels(1.5f);

        // The first baseline sits at 1.5 converter units and the second at 3, inside a box 3.5
        // units tall.
        String countString = String.valueOf(model.getCount());
        int countStringWidth = getWidth(font, countString);
        int outOfStringWidth = getWidth(font, OUT_OF);
        int leftMargin = fontSizeConverter.convertFontSizeToPixels(0.5f);

        drawString(g2, countString, leftMargin, firstLineY, digitColor);
        drawString(g2, OUT_OF, leftMargin + countStringWidth, firstLineY, textColor);

        // The total starts after the count and the " out of " label; with a margin of 6, a count
        // "42" 14 px wide and a label 40 px wide, it is drawn at x = 60.
        int totalCountMargin = leftMargin + countStringWidth + outOfStringWidth;

        drawString(g2, String.valueOf(model.getTotalCount()), totalCountMargin, firstLineY, digitColor);

        /* Draw count remaining line */
        int secondLineY = fontSizeConverter.convertFontSizeToPixels(3f);

        String countLeftString = String.valueOf(model.getCountLeft());
        int countLeftStringWidth = getWidth(font, countLeftString);

        drawString(g2, countLeftString, leftMargin, secondLineY, digitColor);
        drawString(g2, REMAINING, leftMargin + countLeftStringWidth, secondLineY, textColor);
    }

    private static void drawString(Graphics2D g2, String s, int x, int y, Color color) {
        g2.setColor(color);
        g2.drawString(s, x, y);
    }

    private Rectangle calculateBox() {
        Font font = lafOwner.getFontLookAndFeel().getFont();
        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();

        int totalCountWidth = getWidth(font, String.valueOf(getModel().getTotalCount()));
        int countWidth = getWidth(font, String.valueOf(getModel().getCount()));
        int countLeftWidth = getWidth(font, String.valueOf(getModel().getCountLeft()));

        int outOfWidth = getWidth(font, OUT_OF);
        int remainingWidth = getWidth(font, REMAINING);
        int gap = fontSizeConverter.convertFontSizeToPixels(0.5f);
        // The wider of the two lines plus a gap on each side; e.g. 7 + 40 + 21 = 68 against 14 +
        // 56 = 70 gives 70 + 2 * 6 = 82.
        int width = Math.max(countWidth + outOfWidth + totalCountWidth, countLeftWidth + remainingWidth) + 2 * gap;

        // Height is fixed by the converter and does not depend on the text.
        int height = fontSizeConverter.convertFontSizeToPixels(3.5f);

        return new Rectangle(width, height);
    }
}
