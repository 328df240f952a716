// Stand-in for the thinkScript engine's subscription to the candle history of a symbol and period.
package com.fenvetro.tos.thinkscript.qd.subscription;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * The candles of a symbol and aggregation period from a begin date (till a time, Long.MAX_VALUE for live).
 * Equal by symbol, period, begin date and till time.
 */
public abstract class TradeHistorySubscription implements ISubscription {
    private final CompositeCandleSymbol symbol;
    private final ChartAggregationPeriod aggregationPeriod;
    private final long beginDate;
    private final long tillTime;

    protected TradeHistorySubscription(CompositeCandleSymbol symbol, ChartAggregationPeriod aggregationPeriod,
        long beginDate, long tillTime)
    {
        this.symbol = symbol;
        this.aggregationPeriod = aggregationPeriod;
        this.beginDate = beginDate;
        this.tillTime = tillTime;
    }

    public CompositeCandleSymbol getCompositeSymbol() {
        return symbol;
    }

    /** The full candle symbol as text, e.g. <code>IBM{=d}</code>. */
    public String getExtendedSymbol() {
        return symbol.toString();
    }

    public String getBaseSymbol() {
        return symbol.getBaseSymbol();
    }

    public ChartAggregationPeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    public long getBeginDate() {
        return beginDate;
    }

    public long getTillTime() {
        return tillTime;
    }

    @Override
    public void accept(Consumer<? super TradeHistorySubscription> visitor) {
        visitor.accept(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        TradeHistorySubscription that = (TradeHistorySubscription) o;
        return beginDate == that.beginDate && tillTime == that.tillTime && symbol.equals(that.symbol)
            && aggregationPeriod.equals(that.aggregationPeriod);
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbol, aggregationPeriod, beginDate, tillTime);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + symbol + ", " + aggregationPeriod + ", since " + beginDate
            + (tillTime == Long.MAX_VALUE ? "" : ", till " + tillTime) + "}";
    }
}
