package com.fenvetro.toschart.aggregate;

/**
 * Calculates time offset by given timestamp in days suitable for day aggregation.
 */
public interface TradingDayOffsetCalculator {
    /**
     * Returns the trading-day offset for the day containing timestamp; it may differ from day to
     * day.
     */
    public long getTradeDayOffset(long timestamp);
}
