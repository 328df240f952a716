/*
 * Rescales chart values by the ratio of a key's zero-level value to the base zero-level value.
 * normalizeValue divides by that ratio and denormalizeValue multiplies by it, so each undoes the
 * other. NaN passes through both unchanged.
 */
package com.fenvetro.toschart.utils;

import com.fenvetro.toschart.base.ZeroLevelValueProvider;
import com.fenvetro.toschart.core.model.item.DoubleKey;

public class PercentageUtils {

    private PercentageUtils() {}

    public static double normalizeValue(double value, ZeroLevelValueProvider provider, DoubleKey valueKey) {
        if (!Double.isNaN(value)) {
            value = value / calculateCoefficient(provider, valueKey);
        }
        return value;
    }

    public static double denormalizeValue(double value, ZeroLevelValueProvider provider, DoubleKey valueKey) {
        if (!Double.isNaN(value)) {
            value = value * calculateCoefficient(provider, valueKey);
        }
        return value;
    }

    /**
     * Example: base zero level 50 and key zero level 100 give a coefficient of 2, so normalizing
     * 30 gives 15 and denormalizing 15 gives back 30. A zero base yields an infinite or NaN
     * coefficient under IEEE arithmetic.
     */
    private static double calculateCoefficient(ZeroLevelValueProvider provider, DoubleKey valueKey) {
        double baseZeroLevelValue = provider.getBaseZeroLevelValue();
        double zeroLevelValue = provider.getZeroLevelValue(valueKey);
        return zeroLevelValue / baseZeroLevelValue;
    }
}
