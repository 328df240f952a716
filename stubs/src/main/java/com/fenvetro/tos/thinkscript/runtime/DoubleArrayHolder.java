// Stand-in for the thinkScript engine's growable array of bar values.
package com.fenvetro.tos.thinkscript.runtime;

import java.util.Arrays;

/**
 * Values per bar in a growable array; unset bars are NaN.
 */
public class DoubleArrayHolder implements IFundamentalDataHolder {
    private double[] values = new double[0];

    public void set(int index, double value) {
        if (index >= values.length) {
            int oldLength = values.length;
            values = Arrays.copyOf(values, Math.max(index + 1, oldLength * 2));
            Arrays.fill(values, oldLength, values.length, Double.NaN);
        }
        values[index] = value;
    }

    /** Forgets all values. */
    public void clear() {
        values = new double[0];
    }

    @Override
    public double take(int index) {
        return index >= 0 && index < values.length ? values[index] : Double.NaN;
    }

    @Override
    public double takeValue(int index) {
        return take(index);
    }

    @Override
    public double takeValue2(int index, int offset) {
        return take(index + offset);
    }
}
