/*
 * Serializable time-frame value of a describer rule: a candle period, stored wrapped in a
 * ChartAggregationPeriod, together with a chart range.
 */
package com.fenvetro.toschart.describer.api;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.dxfeed.event.candle.CandlePeriod;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class TimeFrameRule implements Serializable {
    private static final long serialVersionUID = 1;

    private final ChartAggregationPeriod period;
    private final ChartRange range;

    public TimeFrameRule(@NotNull CandlePeriod period, @NotNull ChartRange range) {
        // The period is wrapped here at construction and unwrapped again by getPeriod, so
        // equality, hashing and serialization all work on the ChartAggregationPeriod form.
        this.period = ChartAggregationPeriod.create(Objects.requireNonNull(period));
        this.range = Objects.requireNonNull(range);
    }

    public CandlePeriod getPeriod() {
        return period.getPeriod();
    }

    public ChartRange getRange() {
        return range;
    }

    @Override
    public String toString() {
        return "TimeFrameRule{" +
                "period=" + period +
                ", range=" + range +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimeFrameRule that = (TimeFrameRule) o;
        // Compares the wrapped periods and the ranges. Objects.equals and Objects.hash accept
        // nulls, although the constructor rejects null arguments.
        return Objects.equals(period, that.period) && Objects.equals(range, that.range);
    }

    @Override
    public int hashCode() {
        return Objects.hash(period, range);
    }
}
