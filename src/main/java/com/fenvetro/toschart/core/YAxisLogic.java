/*
 * Converts between values and vertical pixel coordinates using the min, max, height and scale
 * helper a subclass supplies, so the shape of the scale lives in the helper.
 */
package com.fenvetro.toschart.core;

public abstract class YAxisLogic {

    public abstract double getMaxY();

    public abstract double getMinY();

    protected abstract ScaleHelper getScaleHelper();

    public abstract int getHeight();

    public int calcCoordByValue(double y) {
        // Adds 0.5 and truncates, which rounds to nearest for non-negative coordinates, e.g. 12.6
        // becomes 13.
        return (int) (calcPreciseCoordByValue(y) + 0.5);
    }

    public double calcPreciseCoordByValue(double y) {
        return getScaleHelper().calculateCoord(y, getMinY(), getMaxY(), getHeight());
    }

    public double calcValueByCoord(double coord) {
        return calcValueByCoord(coord, getMinY(), getMaxY(), getHeight());
    }

    public double calcValueByCoord(double coord, double min, double max, int height) {
        // These sentinels mean no range has been set, so there is no value to return.
        if (min == Double.MAX_VALUE || max == -Double.MAX_VALUE) {
            return Double.NaN;
        }
        return getScaleHelper().calculateValue(coord, min, max, height);
    }
}
