/*
 * Holds the lowest and highest values of a y-axis range, with value-based equality and hashing.
 */
package com.fenvetro.toschart.yaxis;

/**
 * An immutable pair of the lowest and highest value of a y axis range.
 */
public class MinMax {
    private final double min;
    private final double max;

    public MinMax(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MinMax minMax = (MinMax) o;
        // Double.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0. This agrees
        // with the bit-based hashCode, so equal objects hash alike.
        return Double.compare(minMax.min, min) == 0 && Double.compare(minMax.max, max) == 0;
    }

    @Override
    public int hashCode() {
        // Each double's 64 bits are folded to an int by XORing the high and low halves, then the
        // two results are combined with the multiplier 31.
        long temp = Double.doubleToLongBits(min);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(max);
        return 31 * result + (int) (temp ^ (temp >>> 32));
    }

    @Override
    public String toString() {
        return "MinMax{min=" + min + ", max=" + max + '}';
    }
}
