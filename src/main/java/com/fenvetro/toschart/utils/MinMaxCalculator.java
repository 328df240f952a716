package com.fenvetro.toschart.utils;

/**
 * Tracks the lowest and highest of the values given to {@link #update(double)}. Before the first
 * update the minimum is positive and the maximum negative infinity, so max &lt; min tells that
 * nothing was collected.
 */
public class MinMaxCalculator {
    private double min = Double.POSITIVE_INFINITY;
    private double max = Double.NEGATIVE_INFINITY;

    public void update(double value) {
        if (value < min) {
            min = value;
        }
        if (value > max) {
            max = value;
        }
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }
}
