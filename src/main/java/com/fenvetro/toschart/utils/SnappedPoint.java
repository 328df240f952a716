/*
 * Immutable result of a snap: screen coordinates, plus the price the point was snapped to when
 * there is one. createSnappedToPriceValuePoint sets the flag and the price, while
 * createSimpleSnappedPoint stores NaN and no flag. Callers read the price through getPriceValue,
 * which substitutes their default when there is no snapped price.
 */
package com.fenvetro.toschart.utils;

import java.awt.geom.Point2D;
import java.util.Objects;

public class SnappedPoint {
    private final Point2D pointCoordinates;
    private final double priceValue;
    private final boolean isSnappedToValue;

    private SnappedPoint(Point2D pointCoordinates, double priceValue, boolean isSnappedToValue) {
        this.pointCoordinates = pointCoordinates;
        this.priceValue = priceValue;
        this.isSnappedToValue = isSnappedToValue;
    }

    public static SnappedPoint createSnappedToPriceValuePoint(Point2D pointCoordinates, double priceValue) {
        return new SnappedPoint(pointCoordinates, priceValue, true);
    }
    
    public static SnappedPoint createSimpleSnappedPoint(Point2D pointCoordinates) {
        return new SnappedPoint(pointCoordinates, Double.NaN, false);
    }

    public Point2D getPointCoordinates() {
        return pointCoordinates;
    }

    public double getPriceValue(double defaultPriceValue) {
        // The NaN stored by simple points never reaches callers, because the flag is checked
        // first.
        return isSnappedToValue ? priceValue : defaultPriceValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SnappedPoint that = (SnappedPoint)o;
        // Double.compare treats NaN as equal to NaN, so two simple points with equal coordinates
        // are equal, which == on doubles would not give.
        return Double.compare(that.priceValue, priceValue) == 0 &&
               isSnappedToValue == that.isSnappedToValue &&
               pointCoordinates.equals(that.pointCoordinates);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, keeping the two consistent.
        return Objects.hash(pointCoordinates, priceValue, isSnappedToValue);
    }
}
