/*
 * Holds one candle period and one chart range, and grades how closely a requested period and range
 * fit them. check runs its tests from the strictest level to the loosest and returns the first
 * that holds, so the order of those tests sets the ranking of the Result values.
 */
package com.fenvetro.toschart.describer;

import com.fenvetro.tos.chartdata.ChartRange;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Contains information about applicable period and chart range, and indicates
 * which of these attributes are matched in each case.
 */
final class TimeFrameMatcher {
    @NotNull
    private final ChartRange range;

    @NotNull
    private final CandlePeriod period;

    TimeFrameMatcher(@NotNull CandlePeriod period, @NotNull ChartRange range) {
        this.range = Objects.requireNonNull(range);
        this.period = Objects.requireNonNull(period);
    }

    /**
     * Example: the held values are 5-minute candles with range R. Asking for 15-minute candles
     * with R gives CANDLE_TYPE_MATCH, not RANGE_MATCH, because the candle-type test runs first.
     * The period must be non-null, because its type is read once the first two tests fail.
     */
    public TimeFrameMatcher.Result check(CandlePeriod period, ChartRange range) {
        if (matches(period, range))
            return TimeFrameMatcher.Result.FULL_MATCH;

        if (matches(period))
            return TimeFrameMatcher.Result.PERIOD_MATCH;

        if (matches(period.getType()))
            return TimeFrameMatcher.Result.CANDLE_TYPE_MATCH;

        if (matches(range))
            return TimeFrameMatcher.Result.RANGE_MATCH;

        return TimeFrameMatcher.Result.NO_MATCH;
    }

    @NotNull
    public ChartRange getRange() {
        return range;
    }

    @NotNull
    public CandlePeriod getPeriod() {
        return period;
    }

    private boolean matches(CandlePeriod period, ChartRange range) {
        return this.period.equals(period) && this.range.equals(range);
    }

    private boolean matches(CandlePeriod period) {
        return this.period.equals(period);
    }

    private boolean matches(CandleType candleType) {
        return this.period.getType().equals(candleType);
    }

    private boolean matches(ChartRange range) {
        return this.range.equals(range);
    }

    enum Result {
        FULL_MATCH,
        PERIOD_MATCH,
        CANDLE_TYPE_MATCH,
        RANGE_MATCH,
        NO_MATCH
    }
}
