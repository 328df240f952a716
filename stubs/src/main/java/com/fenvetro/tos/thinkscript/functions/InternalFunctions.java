// Stand-in for the internal value helpers of the thinkScript engine.
package com.fenvetro.tos.thinkscript.functions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formatting and conversion of script values.
 */
public final class InternalFunctions {
    private static final ThreadLocal<DecimalFormat> DEFAULT_FORMAT = ThreadLocal.withInitial(
        () -> new DecimalFormat("#,##0.####", DecimalFormatSymbols.getInstance(Locale.US)));

    private InternalFunctions() {
    }

    /** A script's boolean: false for 0 and NaN, true otherwise. */
    public static boolean double2boolean(double value) {
        return PublicUtils.double2boolean(value);
    }

    /** The value as a script shows it: up to four decimals, "NaN" for NaN. */
    public static String double2String(double value) {
        return Double.isNaN(value) ? "NaN" : formatDefault(value);
    }

    /** The format of chart values: grouping, up to four decimals (thread-confined). */
    public static DecimalFormat getDefaultChartFormat() {
        return DEFAULT_FORMAT.get();
    }

    public static String formatDefault(double value) {
        return getDefaultChartFormat().format(value);
    }

    public static String formatDefault(int value) {
        return getDefaultChartFormat().format(value);
    }
}
