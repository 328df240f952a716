/*
 * Packs a date range and a signed price delta into a symbol string and reads them back. encode
 * appends three fields, each followed by '$', giving symbol$from$to$delta$; isWithTimeRange and
 * getTimeRange split on '$' and require exactly four tokens, and recoverSymbol keeps what precedes
 * the first '$'. Dates travel as year-month-day numbers, so decoding yields day_start of each day
 * and any time of day in the original range is lost.
 */
package com.fenvetro.toschart.common;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.util.TimeDef;

public class SubscriptionTimeRange {
    /**
     * Spans every time from 0 to Long.MAX_VALUE with zero delta.
     */
    public static final SubscriptionTimeRange NONE = new SubscriptionTimeRange(0, Long.MAX_VALUE, 0);

    private long rangeFrom;
    private long rangeTo;
    private double delta;

    public SubscriptionTimeRange(long rangeFrom, long rangeTo, double delta) {
        this.rangeFrom = rangeFrom;
        this.rangeTo = rangeTo;
        this.delta = delta;
    }

    public long getRangeFrom() { return rangeFrom; }

    public long getRangeTo() {
        return rangeTo;
    }

    public double getDelta() {
        return delta;
    }

    public String encode(String symbol) {
        final char separator = '$';

        int fromStr = TimeDef.CHART_DATA.getByTime(rangeFrom).year_month_day_number;
        int toStr = TimeDef.CHART_DATA.getByTime(rangeTo).year_month_day_number;
        // A negative delta is written as its absolute value prefixed with 'n', since the price
        // format receives Math.abs; for delta -1.5 the field is n followed by the formatted 1.5.
        String sign = delta < 0 ? "n" : "";
        String deltaStr = DoubleFormat.PRICE.format(Math.abs(delta));

        return symbol + separator + fromStr + separator + toStr + separator + sign + deltaStr + separator;
    }

    public static boolean isWithTimeRange(String symbol) {
        // A trailing '$' is required first; String.split then drops the trailing empty string, so
        // a well-formed "X$a$b$c$" yields exactly four tokens.
        if (symbol.charAt(symbol.length() - 1) != '$')
            return false;

        String[] tokens = splitTokens(symbol);
        return ensureIsValid(tokens);
    }

    public static boolean isWithTimeRange(CompositeCandleSymbol compositeCandleSymbol) {
        for (int i = 0; i < compositeCandleSymbol.getComponentCount(); ++i) {
            if (isWithTimeRange(compositeCandleSymbol.getSymbol(i).toString()))
                return true;
        }

        return false;
    }

    public static String recoverSymbol(String symbol) {
        int pos = symbol.indexOf('$');
        return symbol.substring(0, pos);
    }

    public static SubscriptionTimeRange getTimeRange(String symbol) {
        String[] packed = splitTokens(symbol);
        if (!ensureIsValid(packed))
            throw new IllegalArgumentException("[" + symbol + "]");

        String rangeFromStr = packed[1];
        String rangeToStr = packed[2];
        String priceStr = packed[3];

        long rangeFrom = TimeDef.CHART_DATA.getByYmd(Integer.parseInt(rangeFromStr)).day_start;
        long rangeTo = TimeDef.CHART_DATA.getByYmd(Integer.parseInt(rangeToStr)).day_start;

        int sign;
        // Either 'n' or 'N' marks a negative delta; the marker is stripped before the number is
        // parsed.
        if (priceStr.charAt(0) == 'n' || priceStr.charAt(0) == 'N') {
            priceStr = priceStr.substring(1);
            sign = -1;
        } else
            sign = 1;

        double delta = Double.parseDouble(priceStr);

        return new SubscriptionTimeRange(rangeFrom, rangeTo, sign * delta);
    }

    private static String[] splitTokens(String symbol) {
        return symbol.split("\\$");
    }

    private static boolean ensureIsValid(String[] packed) {
        return packed.length == 4;
    }

}
