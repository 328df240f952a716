// Stand-in for the trading platform's session times of symbols (RTH and trading-day rollover).
package com.fenvetro.tos.util;

import com.fenvetro.util.Timing;

/**
 * Session times of a symbol on a day (day ids of {@link Timing}, times in milliseconds):
 * stocks, options and indicators trade 8:30-15:00 CST and roll over at the end of the CST day;
 * futures trade 8:30-15:15 CST in regular hours and roll over at 16:00 CST; forex and crypto
 * have no regular hours, forex rolls over at 17:00 New York time and crypto at the end of the day.
 */
public class SymbolTimes {
    private static final long HOUR = 3_600_000L;
    private static final long RTH_START = 8 * HOUR + 30 * 60_000L;

    private SymbolTimes() {}

    private static String base(String symbol) {
        return SymbolUtil.dropNamespace(symbol == null ? "" : symbol);
    }

    public static boolean hasRTH(int dayId, String symbol) {
        String s = base(symbol);
        return !SymbolUtil.isForexSymbol(s) && !SymbolUtil.isCryptoSymbol(s) && Timing.CST.getById(dayId).isTrading();
    }

    /**
     * Returns the start of regular hours as an offset from the CST midnight, 0 for symbols without them.
     */
    public static long getStartOfRth(String symbol) {
        String s = base(symbol);
        return SymbolUtil.isForexSymbol(s) || SymbolUtil.isCryptoSymbol(s) ? 0 : RTH_START;
    }

    public static long getRTHStartTime(int dayId, String symbol) {
        return Timing.CST.getById(dayId).day_start + RTH_START;
    }

    public static long getRTHEndTime(int dayId, String symbol) {
        long end = SymbolUtil.isFuturesSymbol(base(symbol)) ? 15 * HOUR + 15 * 60_000L : 15 * HOUR;
        return Timing.CST.getById(dayId).day_start + end;
    }

    /**
     * Returns the time when the trading day {@code dayId} of the symbol ends.
     */
    public static long getRolloverTime(int dayId, String symbol) {
        String s = base(symbol);
        if (SymbolUtil.isForexSymbol(s))
            return getForexRollover(dayId);
        if (SymbolUtil.isFuturesSymbol(s))
            return Timing.CST.getById(dayId).day_start + 16 * HOUR;
        return Timing.CST.getById(dayId).day_end;
    }

    /**
     * Returns 17:00 New York time of the day {@code dayId}.
     */
    public static long getForexRollover(int dayId) {
        return Timing.EST.getById(dayId).day_start + 17 * HOUR;
    }

    /**
     * Returns the earliest rollover of the composite's components on the day.
     */
    public static long getCompositeRollover(int dayId, CompositeSymbol symbol) {
        long result = Long.MAX_VALUE;
        for (CompositeSymbol.Component component : symbol)
            result = Math.min(result, getRolloverTime(dayId, component.getSymbol()));
        return result == Long.MAX_VALUE ? Timing.CST.getById(dayId).day_end : result;
    }

    public static long getCompositeRollover(Timing.Day day, CompositeSymbol symbol) {
        return getCompositeRollover(day.day_id, symbol);
    }

    /**
     * Symbols of exchanges outside the US (namespace other than the US ones) trade in another time zone.
     */
    public static boolean isNonDefaultTimeZoneTradingSymbol(String symbol) {
        if (symbol == null)
            return false;
        int i = symbol.lastIndexOf(':');
        return i >= 0 && !symbol.substring(i + 1).matches("XCME|XCBT|XNYM|XCEC");
    }
}
