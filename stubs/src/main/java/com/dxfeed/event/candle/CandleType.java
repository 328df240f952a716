// Stand-in for the candle type (aggregation unit) of the candle API.
package com.dxfeed.event.candle;

/**
 * Unit of a {@link CandlePeriod}: ticks, time units, volume or price-based bars.
 */
public enum CandleType {
    TICK("t", 0),
    SECOND("s", 1000L),
    MINUTE("m", 60_000L),
    HOUR("h", 3_600_000L),
    DAY("d", 86_400_000L),
    WEEK("w", 7 * 86_400_000L),
    MONTH("mo", 30 * 86_400_000L),
    OPTEXP("o", 30 * 86_400_000L),
    YEAR("y", 365 * 86_400_000L),
    VOLUME("v", 0),
    PRICE("p", 0),
    PRICE_MOMENTUM("pm", 0),
    PRICE_RENKO("pr", 0);

    private final String string;
    private final long periodIntervalMillis;

    CandleType(String string, long periodIntervalMillis) {
        this.string = string;
        this.periodIntervalMillis = periodIntervalMillis;
    }

    /**
     * Returns the length of one unit in milliseconds (approximate for months and years),
     * or 0 when the type is not time-based.
     */
    public long getPeriodIntervalMillis() {
        return periodIntervalMillis;
    }

    @Override
    public String toString() {
        return string;
    }
}
