// Stand-in for the thinkScript engine's key of a time machine: symbol and aggregation period.
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

import java.util.Objects;

/**
 * The bars of a symbol and aggregation period that a script or the chart needs, with the number of bars
 * wanted before the chart begin. Equal by symbol and period only.
 */
public class TimeMachineSubscription {
    private final CompositeCandleSymbol symbol;
    private final ChartAggregationPeriod period;
    private final int historicalOffset;

    public TimeMachineSubscription(CompositeCandleSymbol symbol, ChartAggregationPeriod period) {
        this(symbol, period, 0);
    }

    public TimeMachineSubscription(CompositeCandleSymbol symbol, ChartAggregationPeriod period, int historicalOffset) {
        this.symbol = symbol;
        this.period = period;
        this.historicalOffset = historicalOffset;
    }

    public CompositeCandleSymbol getSymbol() {
        return symbol;
    }

    public ChartAggregationPeriod getPeriod() {
        return period;
    }

    /** The number of bars wanted before the chart begin. */
    public int getHistoricalOffset() {
        return historicalOffset;
    }

    /** The time from which the bars are needed for a chart that begins at chartBeginDate. */
    public long getSinceTime(long chartBeginDate) {
        return TimeMachine.shiftBeginDate(period, chartBeginDate, historicalOffset);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TimeMachineSubscription))
            return false;
        TimeMachineSubscription that = (TimeMachineSubscription) o;
        return Objects.equals(symbol, that.symbol) && Objects.equals(period, that.period);
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbol, period);
    }

    @Override
    public String toString() {
        return "TimeMachineSubscription{" + symbol + ", " + period + ", offset=" + historicalOffset + "}";
    }
}
