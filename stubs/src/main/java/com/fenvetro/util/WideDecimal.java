// Stand-in for the wide decimal number format of the maker's library: a double kept in a long.
package com.fenvetro.util;

/**
 * Decimal numbers packed into a long, as QD records keep wide prices and volumes.
 * Here the long holds the bits of the double XOR the bits of NaN, so values round-trip exactly
 * and a cleared field (0L) reads as NaN.
 */
public class WideDecimal {
    private static final long NAN_BITS = Double.doubleToLongBits(Double.NaN);

    private WideDecimal() {}

    public static long composeWide(double value) {
        return Double.doubleToLongBits(value == 0 ? 0.0 : value) ^ NAN_BITS;
    }

    public static double toDouble(long wide) {
        return Double.longBitsToDouble(wide ^ NAN_BITS);
    }

    public static boolean isNaN(long wide) {
        return Double.isNaN(toDouble(wide));
    }

    public static int signum(long wide) {
        double d = toDouble(wide);
        return d > 0 ? 1 : d < 0 ? -1 : 0;
    }

    /**
     * Compares two wide values numerically; NaN is greater than all other values.
     */
    public static int compare(long a, long b) {
        return Double.compare(toDouble(a), toDouble(b));
    }
}
