// Stand-in for the public value helpers of the thinkScript engine's functions.
package com.fenvetro.tos.thinkscript.functions;

/**
 * Conversions between the values of scripts.
 */
public final class PublicUtils {
    private PublicUtils() {
    }

    /** A script's boolean: false for 0 and NaN, true otherwise. */
    public static boolean double2boolean(double value) {
        return value != 0 && !Double.isNaN(value);
    }
}
