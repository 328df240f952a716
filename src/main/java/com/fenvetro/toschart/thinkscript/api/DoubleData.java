/*
 * Pairs a DoubleKey with a varargs array of double values; the array is stored and handed back
 * without copying, so callers share it.
 */
package com.fenvetro.toschart.thinkscript.api;

import com.fenvetro.toschart.core.model.item.DoubleKey;

public class DoubleData {
    private final DoubleKey key;
    private final double[] values;

    public DoubleData(DoubleKey key, double... values) {
        this.key = key;
        this.values = values;
    }

    public DoubleKey getKey() {
        return key;
    }

    public double[] getValues() {
        return values;
    }
}
