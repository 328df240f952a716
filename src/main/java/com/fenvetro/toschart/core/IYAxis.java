package com.fenvetro.toschart.core;

/**
 * Converts between values and Y coordinates of an axis.
 */
public interface IYAxis {
    /**
     * <p>Transforms price into Y coordinate.
     */
    int calcCoordByValue(double price);

    /**
     * <p>The same as {@link #calcCoordByValue(double)}, but provides a precise coordinate.
     * <p>Returns {@code double}, so compare results with care!
     * Can be {@code Double.NaN} and even positive or negative {@code Infinity}
     */
    double calcPreciseCoordByValue(double price);

    /**
     * <p>Transforms Y coordinate into price.
     */
    double calcValueByCoord(double coord);
}
