/*
 * Shows a group of mixed candles as one pattern item drawn like a pile. A delegate paints the main
 * candle. Two offset bodies and two offset pairs of wicks are drawn beside it, and a button label
 * shows the group's total. When bound, the delegate is a FixedPaintableCandle built from the given
 * prices. When unbound, it is a plain PaintableCandle, and open and close map to its vertical
 * centre. The button's hit area is the rectangle from its last paint, so getCenter and isMouseOver
 * rely on a prior paint.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.patterns.wizard.laf.PatternItemButtonLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternItemLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlePointType;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.function.Consumer;
import java.util.function.Function;

public final class CalculatedMixedCandles extends CalculatedPatternItemWithHloc {
    private static final float BORDER_WIDTH_FONT_SIZE = 0.1f;
    private static final float BORDER_RADIUS_FONT_SIZE = 0.3f;
    private static final float EXTRA_BODY_STEP_FONT_SIZE = 0.4f;
    private static final float EXTRA_WICK_STEP_FONT_SIZE = 0.3f;
    /**
     * Share of the high-low range kept for each wick when the body is sized.
     */
    private static final float WICK_RATIO = 1.0f / 7.0f;

    private final PatternItem.MixedCandles underlying;
    private final PaintableCandle delegate;
    private final boolean bound;
    private final MixedCandlesButton button = new MixedCandlesButton();

    CalculatedMixedCandles(int index, PatternItem.MixedCandles underlying, double high, double low, double open,
        double close, boolean bound) {
        super(index, high, low, open, close);
        this.underlying = underlying;
        this.bound = bound;
        // Body limits are widened to cover the middle five sevenths of the range and then to
        // include open and close. For example, low 10 and high 17 give goodBottom 11 and goodTop
        // 16; with open 10.5 and close 12, bottom becomes 10.5 and top stays 16.
        double goodBottom = low * (1.0 - WICK_RATIO) + high * WICK_RATIO;
        double goodTop = low * WICK_RATIO + high * (1.0 - WICK_RATIO);
        double bottom = Math.min(goodBottom, Math.min(open, close));
        double top = Math.max(goodTop, Math.max(open, close));
        if (bound) {
            // Arguments are given in price order: low, body bottom, body top, high.
            delegate = new FixedPaintableCandle(index, low, bottom, top, high);
        } else {
            delegate = new PaintableCandle(index);
        }
    }

    @Override
    PatternItem.MixedCandles getUnderlying() {
        return underlying;
    }

    @Override
    MixedCandlesButton getButton() {
        return button;
    }

    @Override
    int calculateYCoordinate(CandlePointType type, YAxisConverter yConverter, FontSizeConverter fontSizeConverter) {
        switch (type) {
            case HIGH:
                return delegate.getHigh(yConverter, fontSizeConverter);
            case LOW:
                return delegate.getLow(yConverter, fontSizeConverter);
            case OPEN:
                // A bound item maps its actual open and close to pixels; an unbound item has only
                // the delegate's geometry, so both points fall on its centre.
                if (bound) {
                    return yConverter.valueToPixel(getOpen());
                } else {
                    return delegate.getCenterY(yConverter);
                }
            case CLOSE:
                if (bound) {
                    return yConverter.valueToPixel(getClose());
                } else {
                    return delegate.getCenterY(yConverter);
                }
            default:
                throw new IllegalStateException("Unhandled CandlePointType value: " + type);
        }
    }

    @Override
    public void consume(Consumer<CalculatedCandle> candleConsumer, Consumer<CalculatedMixedCandles> mixedCandlesConsumer,
        Consumer<CalculatedTrend> trendConsumer) {
        // Visitor dispatch: only the mixed candles consumer is called, with this item.
        mixedCandlesConsumer.accept(this);
    }

    @Override
    public <R> R match(Function<CalculatedCandle, R> candleFunction, Function<CalculatedMixedCandles, R> mixedCandlesFunction,
        Function<CalculatedTrend, R> trendFunction) {
        return mixedCandlesFunction.apply(this);
    }

    @Override
    public int getPriority(PatternWizardStyles styles) {
        return PATTERN_ITEM;
    }

    @Override
    void paint(Graphics2D g2, Converters converters, int offset, PatternItemLaf laf,
        PatternWizardLafOwner lafOwner) {
        Color borderColor = laf.getMixedCandlesBorderColor();
        Color fillColor = laf.getMixedCandlesFillColor();
        // The main candle and its index are painted first, then the extra bodies and wicks at the
        // same drag offset.
        delegate.paint(g2, converters, offset, borderColor, fillColor, lafOwner);
        delegate.paintIndex(g2, converters, offset, laf, lafOwner);

        YAxisConverter yConverter = converters.getYConverter();
        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
        int top = delegate.getTop(yConverter, fontSizeConverter);
        int bottom = delegate.getBottom(yConverter, fontSizeConverter);
        int high = delegate.getHigh(yConverter, fontSizeConverter);
        int low = delegate.getLow(yConverter, fontSizeConverter);
        Point center = delegate.getCenter();
        int centerX = (int) center.getX();
        // This stroke is set once and serves both the extra body outlines and the extra wicks.
        g2.setStroke(new BasicStroke(lafOwner.getFontSizeConverter().convertFontSizeToPixels(BORDER_WIDTH_FONT_SIZE)));
        paintExtraBodies(g2, converters, fontSizeConverter, top, bottom, offset, borderColor, fillColor);
        paintExtraWicks(g2, fontSizeConverter, top, bottom, high, low, centerX, borderColor);
    }

    private void paintExtraBodies(Graphics2D g2, Converters converters, FontSizeConverter fontSizeConverter, int top,
        int bottom, int offset, Color borderColor, Color fillColor) {
        XAxisConverter xConverter = converters.getXConverter();
        int right = offset + delegate.getRight(xConverter);
        int left = offset + delegate.getLeft(xConverter);
        int bodyHeight = bottom - top;
        int bodyWidth = right - left;
        // RoundRectangle2D takes arc diameters, so the radius is doubled.
        int borderDiameter = 2 * fontSizeConverter.convertFontSizeToPixels(BORDER_RADIUS_FONT_SIZE);
        int extraBodyOffset1 = fontSizeConverter.convertFontSizeToPixels(EXTRA_BODY_STEP_FONT_SIZE);
        // The first extra body shifts right and down by one step and keeps the main width, while
        // its height shrinks by two steps. For example, top 100, bottom 200 and step 8 give a span
        // from 108 to 192.
        RoundRectangle2D r1 = new RoundRectangle2D.Float(left + extraBodyOffset1, top + extraBodyOffset1, bodyWidth,
            bodyHeight - extraBodyOffset1 * 2, borderDiameter, borderDiameter);
        Area extraBody1 = new Area(r1);
        // The area goes through the delegate's subtractFrom before filling; the second body gets
        // the same treatment.
        delegate.subtractFrom(extraBody1);
        fillAndDraw(g2, extraBody1, borderColor, fillColor);
        int extraBodyOffset2 = 2 * extraBodyOffset1;
        RoundRectangle2D r2 = new RoundRectangle2D.Float(left + extraBodyOffset2, top + extraBodyOffset2, bodyWidth,
            bodyHeight - extraBodyOffset2 * 2, borderDiameter, borderDiameter);
        Area extraBody2 = new Area(r2);
        delegate.subtractFrom(extraBody2);
        // Removing the first extra body leaves only the part of the second body not already
        // covered, so the second appears behind the first.
        extraBody2.subtract(extraBody1);
        fillAndDraw(g2, extraBody2, borderColor, fillColor);
    }

    @Override
    Clickable getPaintingDelegate() {
        return delegate;
    }

    /**
     * Returns the bounds of the painted label, which the button stores as its hit area.
     */
    private Rectangle paintTotalLabel(Graphics2D g, Point center, Color textColor,
        Color textBackgroundColor, PatternWizardLafOwner lafOwner) {
        String total = Integer.toString(underlying.getTotal());
        return PaintUtils.paintTextLabel(g, center, total, textColor, textBackgroundColor, lafOwner);
    }

    private static void paintExtraWicks(Graphics2D g2, FontSizeConverter fontSizeConverter, int top, int bottom,
        int high, int low, int centerX, Color borderColor) {
        g2.setColor(borderColor);
        int extraWickOffset1 = fontSizeConverter.convertFontSizeToPixels(EXTRA_WICK_STEP_FONT_SIZE);
        // Each wick pair starts one pixel beyond the body edges and ends at high and low moved by
        // the step, at centerX plus the step; with a step of 6, the first pair is at centerX+6 and
        // the second at centerX+12, with ends moved by 12.
        paintExtraWicks(g2, top - 1, bottom + 1, high + extraWickOffset1, low - extraWickOffset1, centerX,
            extraWickOffset1);
        int extraWickOffset2 = 2 * extraWickOffset1;
        paintExtraWicks(g2, top - 1, bottom + 1, high + extraWickOffset2, low - extraWickOffset2, centerX,
            extraWickOffset2);
    }

    private static void paintExtraWicks(Graphics2D g2, int topY, int bottomY, int highY, int lowY, int center,
        int wickOffset) {
        int x = center + wickOffset;
        g2.drawLine(x, topY, x, highY);
        g2.drawLine(x, bottomY, x, lowY);
    }

    private static void fillAndDraw(Graphics2D g2, Shape shape, Color borderColor, Color fillColor) {
        g2.setColor(fillColor);
        g2.fill(shape);
        g2.setColor(borderColor);
        g2.draw(shape);
    }

    final class MixedCandlesButton extends PatternItemButton {

        /**
         * Rectangle of the total label from the last paint; it stays null until the button has
         * been painted.
         */
        private Rectangle shape;

        @Override
        public CalculatedMixedCandles getCalculatedPatternItem() {
            return CalculatedMixedCandles.this;
        }

        @Override
        public Point getCenter(Converters converters) {
            // The assert only runs when assertions are enabled; otherwise a null shape fails at
            // the next line.
            assert shape != null;
            return new Point((int) shape.getCenterX(), (int) shape.getCenterY());
        }

        @Override
        public void paint(Graphics2D g2, PatternItemButtonLaf laf, PatternWizardLafOwner lafOwner) {
            shape = paintTotalLabel(g2, delegate.getCenter(), laf.getMixedCandlesTextColor(),
                laf.getMixedCandlesTextBackgroundColor(), lafOwner);
        }

        @Override
        PatternItemButton.Style getDefaultStyle() {
            return Style.REGULAR;
        }

        @Override
        public boolean isMouseOver(Point cursor, Converters converters) {
            return shape != null && shape.contains(cursor);
        }
    }
}
