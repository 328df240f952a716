/*
 * Draws a trend as three small rounded candles that step up or down, with every size given in font
 * units and converted to pixels. paint must run before hover checks or button use. It stores the
 * hit rectangle in shape, which isMouseOver reads and which TrendButton.paint uses to place the
 * length label underneath. The button in turn stores its own rectangle for getCenter and for its
 * hover test. consume and match route only to the trend branch, and ifWithHloc ignores its
 * consumer because a trend has no prices.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.patterns.wizard.laf.PatternItemButtonLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternItemLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlePointType;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem;
import com.fenvetro.toschart.patterns.wizard.model.TrendType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.function.Consumer;
import java.util.function.Function;

public final class CalculatedTrend extends CalculatedPatternItem {

    private static final float TREND_CANDLE_WIDTH = 0.5F;
    private static final float TREND_CANDLE_GAP = 0.1F;
    private static final float BORDER_RADIUS = 0.1F;
    private static final float BORDER_WIDTH = 0.1F;
    private static final float TREND_VERTICAL_STEP = 0.3F;
    private static final float BUTTON_VERTICAL_GAP = 0.5F;

    // Sizes of a trend candle
    private static final float TREND_CANDLE_HEIGHT = 2.0F;
    private static final int CANDLES_COUNT = 3;

    /**
     * Trend shape left-to-right width.
     */
    static final float TREND_WIDTH = TREND_CANDLE_WIDTH * CANDLES_COUNT + TREND_CANDLE_GAP * (CANDLES_COUNT - 1);

    private final PatternItem.Trend underlying;

    private final TrendButton button = new TrendButton();
    /**
     * Stays null until the first paint, so isMouseOver returns false before anything is drawn.
     */
    private Rectangle shape; // shape should be created by every call to paint

    CalculatedTrend(int index, PatternItem.Trend trend) {
        super(index);
        underlying = trend;
    }

    @Override
    public boolean isMouseOver(Point cursor, Converters converters) {
        return shape != null && shape.contains(cursor);
    }

    @Override
    public int getPriority(PatternWizardStyles styles) {
        return PATTERN_ITEM;
    }

    @Override
    void paint(Graphics2D g2, Converters converters, int offset, PatternItemLaf laf, PatternWizardLafOwner lafOwner) {
        // Get pixels sizes
        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
        int trendStep = fontSizeConverter.convertFontSizeToPixels(TREND_VERTICAL_STEP);
        int candleHeight = fontSizeConverter.convertFontSizeToPixels(TREND_CANDLE_HEIGHT);
        int candleWidth = fontSizeConverter.convertFontSizeToPixels(TREND_CANDLE_WIDTH);
        int candleGap = fontSizeConverter.convertFontSizeToPixels(TREND_CANDLE_GAP);
        int borderWidth = fontSizeConverter.convertFontSizeToPixels(BORDER_WIDTH);
        int borderDiameter = fontSizeConverter.convertFontSizeToPixels(BORDER_RADIUS * 2);

        // Get colors
        TrendType trendType = underlying.getTrendType();
        Color fillColor = trendType.getFillColor(laf);
        Color borderColor =  trendType.getBorderColor(laf);

        // Initialize stroke to draw the border
        g2.setStroke(new BasicStroke(borderWidth));

        // Calculate coordinates
        int left = offset + converters.getXConverter().candlePointToPixel(getIndex(), CandlePointType.OPEN);
        // The span from top to bottom is one candle height plus two steps, centred on the middle
        // of the Y converter's height. For example, height 400, candleHeight 40 and trendStep 6
        // give bottom = 200 + 20 + 6 = 226 and top = 226 - 12 - 40 = 174, whose midpoint is 200.
        int bottom = 1 * (converters.getYConverter().getHeight() / 2 + candleHeight / 2) + 1 * trendStep;
        int top = bottom - trendStep * 2 - candleHeight;
        // A negative step for an ascending trend moves each next candle up the screen, since pixel
        // y grows downward.
        int trendStepDir = trendStep * (trendType == TrendType.ASCENDING ? -1 : 1);

        // Paint trend candles
        int x = left, y = (trendType == TrendType.ASCENDING ? top + trendStep * 2 : top);
        for (int i = 0; i < CANDLES_COUNT; i++) {
            g2.setColor(fillColor);
            g2.fillRoundRect(x, y, candleWidth, candleHeight, borderDiameter, borderDiameter);
            g2.setColor(borderColor);
            // The outline is drawn smaller by borderWidth so the stroke stays within the filled
            // rectangle.
            g2.drawRoundRect(x, y, candleWidth - borderWidth, candleHeight - borderWidth,
                borderDiameter, borderDiameter);
            x += candleWidth + candleGap;
            y += trendStepDir;
        }

        // Create shape for mouse over
        shape = new Rectangle(left, top, fontSizeConverter.convertFontSizeToPixels(TREND_WIDTH), bottom - top);

        // Paint index
        PaintableCandle.paintIndex(g2, converters, getIndex(), offset, laf, lafOwner);
    }

    @Override
    PatternItem.Trend getUnderlying() {
        return underlying;
    }

    @Override
    TrendButton getButton() {
        return button;
    }

    @Override
    public void consume(Consumer<CalculatedCandle> candleConsumer,
        Consumer<CalculatedMixedCandles> mixedCandlesConsumer, Consumer<CalculatedTrend> trendConsumer) {
        trendConsumer.accept(this);
    }

    @Override
    public <R> R match(Function<CalculatedCandle, R> candleFunction,
        Function<CalculatedMixedCandles, R> mixedCandlesFunction, Function<CalculatedTrend, R> trendFunction) {
        return trendFunction.apply(this);
    }

    @Override
    public void ifWithHloc(Consumer<CalculatedPatternItemWithHloc> consumer) {

    }

    /**
     * Trend button showing the trend length label.
     */
    final class TrendButton extends PatternItemButton {

        private Rectangle buttonShape; // buttonShape should be created by every call to paint

        @Override
        CalculatedTrend getCalculatedPatternItem() {
            return CalculatedTrend.this;
        }

        /**
         * Getter for the center of button. The button must be painted before getting this value.
         * @param converters converters
         * @return center of the button
         */
        @Override
        Point getCenter(Converters converters) {
            // buttonShape is set only by paint, so calling getCenter before painting trips this
            // assertion.
            assert buttonShape != null;
            return new Point((int) buttonShape.getCenterX(), (int) buttonShape.getCenterY());
        }

        /**
         * Check if button is under cursor.
         * @param cursor cursor to check
         * @param converters converters to perform check
         * @return true for cursor is over the button, false otherwise
         */
        @Override
        public boolean isMouseOver(Point cursor, Converters converters) {
            return buttonShape != null && buttonShape.contains(cursor);
        }

        @Override
        void paint(Graphics2D g2, PatternItemButtonLaf laf, PatternWizardLafOwner lafOwner) {
            FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();

            // Get painting coordinates
            int centerX = (int)CalculatedTrend.this.shape.getCenterX();
            // The label sits below the trend's rectangle, lowered by the button gap plus another
            // 0.75 font units, and horizontally centred on it.
            int centerY = CalculatedTrend.this.shape.y + CalculatedTrend.this.shape.height +
                    fontSizeConverter.convertFontSizeToPixels(BUTTON_VERTICAL_GAP) +
                    fontSizeConverter.convertFontSizeToPixels(0.75F);
            String total = String.valueOf(CalculatedTrend.this.underlying.getLength());

            // Paint button
            buttonShape = PaintUtils.paintTextLabel(g2, new Point(centerX, centerY), total,
                laf.getTrendLabelTextColor(), laf.getTrendLabelBackgroundColor(), lafOwner);
        }

        @Override
        PatternItemButton.Style getDefaultStyle() {
            return PatternItemButton.Style.REGULAR;
        }

    }

}
