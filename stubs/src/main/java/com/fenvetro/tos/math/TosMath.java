// Stand-in for the trading platform's floating-point helpers.
package com.fenvetro.tos.math;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Compares and rounds prices with a small tolerance, so that values that differ only by
 * floating-point noise count as equal.
 */
public final class TosMath {

    /** Digits kept by {@link #round(double)}; finer digits are treated as noise. */
    public static final int DEFAULT_PRECISION = 10;
    private static final double EPSILON = 1e-9;

    private TosMath() {
    }

    /**
     * Compares two doubles within a tolerance relative to their size (at least {@code 1e-9}).
     * Equal infinities and two NaNs compare as equal; otherwise NaN is above every number.
     *
     * @return -1, 0 or 1
     */
    public static int compare(double a, double b) {
        if (Math.abs(a - b) <= EPSILON * Math.max(1.0, Math.max(Math.abs(a), Math.abs(b))))
            return 0;
        return Integer.signum(Double.compare(a, b));
    }

    public static boolean equals(double a, double b) {
        return compare(a, b) == 0;
    }

    /** Null-safe equality of two objects. */
    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isZero(double value) {
        return compare(value, 0.0) == 0;
    }

    /** Rounds to {@link #DEFAULT_PRECISION} decimal digits, dropping floating-point noise. */
    public static double round(double value) {
        return round(value, DEFAULT_PRECISION);
    }

    /** Rounds half up to the given number of decimal digits; NaN and infinities are kept. */
    public static double round(double value, int precision) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return value;
        return BigDecimal.valueOf(value).setScale(precision, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Number of decimal digits needed to write the value, e.g. 3.0 gives 0, 2.5 gives 1,
     * 0.01 gives 2 and 1/32 gives 5. Noise beyond {@link #DEFAULT_PRECISION} digits is ignored.
     */
    public static int getPrecision(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return 0;
        BigDecimal rounded = BigDecimal.valueOf(round(value)).stripTrailingZeros();
        return Math.max(0, rounded.scale());
    }
}
