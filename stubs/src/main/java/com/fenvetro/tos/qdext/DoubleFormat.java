// Stand-in for the platform's number formats.
package com.fenvetro.tos.qdext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats and parses numbers with a fixed or minimal number of decimals.
 */
public class DoubleFormat {
    public static final DoubleFormat PRICE = new DoubleFormat(2, 4, false, false);
    public static final DoubleFormat MONEY = new DoubleFormat(2, 2, true, false);
    public static final DoubleFormat MONEY6 = new DoubleFormat(2, 6, true, false);
    public static final DoubleFormat NET_CHANGE = new DoubleFormat(2, 4, false, true);
    public static final DoubleFormat STRIKE = new DoubleFormat(0, 3, false, false);
    public static final DoubleFormat DOUBLE = new DoubleFormat(0, 10, false, false);
    public static final DoubleFormat DOUBLE3 = new DoubleFormat(0, 3, false, false);
    public static final DoubleFormat DV = new DoubleFormat(0, 2, true, false);
    public static final DoubleFormat QUANTITY_WITH_SEPARATOR = new DoubleFormat(0, 0, true, false);

    private final int minDecimals;
    private final int maxDecimals;
    private final boolean grouping;
    private final boolean sign;

    DoubleFormat(int minDecimals, int maxDecimals, boolean grouping, boolean sign) {
        this.minDecimals = minDecimals;
        this.maxDecimals = maxDecimals;
        this.grouping = grouping;
        this.sign = sign;
    }

    /**
     * Quote format with the given number of decimals; 0 or less gives {@link #PRICE}.
     */
    public static DoubleFormat getQuoteFormat(int decimals) {
        return decimals <= 0 ? PRICE : new DoubleFormat(decimals, decimals, false, false);
    }

    public static boolean isInfinite(double value) {
        return Double.isInfinite(value);
    }

    public int getPrecision() {
        return maxDecimals;
    }

    /**
     * Rounds to the maximal number of decimals of this format.
     */
    public double round(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(maxDecimals, RoundingMode.HALF_UP).doubleValue();
    }

    public String format(double value) {
        if (Double.isNaN(value)) {
            return "N/A";
        }
        if (Double.isInfinite(value)) {
            return value > 0 ? "Infinity" : "-Infinity";
        }
        DecimalFormat df = new DecimalFormat(grouping ? "#,##0" : "0", DecimalFormatSymbols.getInstance(Locale.US));
        df.setMinimumFractionDigits(minDecimals);
        df.setMaximumFractionDigits(maxDecimals);
        df.setRoundingMode(RoundingMode.HALF_UP);
        String s = df.format(value);
        return sign && value > 0 ? "+" + s : s;
    }

    /**
     * Parses a number written by {@link #format}, with or without group separators and sign.
     *
     * @throws NumberFormatException if the text is not a number
     */
    public double parse(String text) {
        String s = text.trim().replace(",", "");
        if (s.startsWith("+")) {
            s = s.substring(1);
        }
        return Double.parseDouble(s);
    }
}
