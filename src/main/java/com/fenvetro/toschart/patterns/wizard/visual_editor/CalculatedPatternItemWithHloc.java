/*
 * Base class for pattern items that carry high, low, open and close prices. The constructor checks
 * the four values, and the class holds one calculated candle point for each price type. Subclasses
 * supply the underlying model item, the clickable used for painting and the pixel y for each point
 * type. isMouseOver combines that painted shape with the candle points and the button, so the item
 * reports hover only on its bare body. ifWithHloc hands the item straight to the consumer, so
 * callers can reach the prices without a type check.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.patterns.wizard.model.CandlePointType;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem;

import java.awt.Point;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Consumer;

public abstract class CalculatedPatternItemWithHloc extends CalculatedPatternItem {

    private final double high;
    private final double low;
    private final double open;
    private final double close;

    /**
     * Each point is bound to this item and one price type. getCandlePoint and getCandlePoints
     * return these same instances for the item's whole lifetime.
     */
    private final CalculatedCandlePoint highPoint = new CalculatedCandlePoint(this, CandlePointType.HIGH);
    private final CalculatedCandlePoint lowPoint = new CalculatedCandlePoint(this, CandlePointType.LOW);
    private final CalculatedCandlePoint openPoint = new CalculatedCandlePoint(this, CandlePointType.OPEN);
    private final CalculatedCandlePoint closePoint = new CalculatedCandlePoint(this, CandlePointType.CLOSE);

    /**
     * Order is high, low, open, close, and the view rejects changes, so callers cannot add or
     * remove points.
     */
    private final Collection<CalculatedCandlePoint> points =
        Collections.unmodifiableCollection(Arrays.asList(highPoint, lowPoint, openPoint, closePoint));

    protected CalculatedPatternItemWithHloc(int index, double high, double low, double open, double close) {
        super(index);
        // Rejects a low above every other price or a high below every other price. For example,
        // high 10, low 12, open 11, close 11 throws, because 12 > max(10, 11, 11).
        if (low > Math.max(high, Math.max(open, close)) ||
            high < Math.min(low, Math.min(open, close))) {
            throw new IllegalArgumentException("Bad HLOC values : " + high + " " + low + " " + open + " " + close);
        }
        this.high = high;
        this.low = low;
        this.open = open;
        this.close = close;
    }

    @Override
    abstract PatternItem.PatternItemWithHloc getUnderlying();

    /**
     * Calculates y coordinate for the given type of point based on given Y-axis converter.
     * @param candlePointType point type
     * @param yAxisConverter Y axis converter
     * @param fontSizeConverter font size converter to convert from font size to pixels
     * @return y coordinate
     */
    abstract int calculateYCoordinate(CandlePointType candlePointType, YAxisConverter yAxisConverter,
        FontSizeConverter fontSizeConverter);

    @Override
    public final void ifWithHloc(Consumer<CalculatedPatternItemWithHloc> consumer) {
        consumer.accept(this);
    }

    @Override
    public boolean isMouseOver(Point cursor, Converters converters) {
        // No mouse over if the cursor is outside the painted shape
        if (!getPaintingDelegate().isMouseOver(cursor, converters)) {
            return false;
        }
        // Candle points and the button take the mouse over themselves
        for (CalculatedCandlePoint candlePoint : getCandlePoints()) {
            if (candlePoint.isMouseOver(cursor, converters)) {
                return false;
            }
        }
        return !getButton().isMouseOver(cursor, converters);
    }

    /**
     * Clickable for painting.
     * @return clickable for painting
     */
    abstract Clickable getPaintingDelegate();

    final Collection<CalculatedCandlePoint> getCandlePoints() {
        return points;
    }

    final CalculatedCandlePoint getCandlePoint(CandlePointType type) {
        switch (type) {
            case HIGH:
                return highPoint;
            case LOW:
                return lowPoint;
            case OPEN:
                return openPoint;
            case CLOSE:
                return closePoint;
            default:
                // Reached only for a type outside the four handled cases.
                throw new IllegalStateException("Unhandled CandlePointType value: " + type);
        }
    }

    public final double getHigh() {
        return high;
    }

    public final double getLow() {
        return low;
    }

    public final double getOpen() {
        return open;
    }

    public final double getClose() {
        return close;
    }

}
