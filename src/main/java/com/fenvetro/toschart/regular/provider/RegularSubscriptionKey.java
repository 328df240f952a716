/*
 * An immutable value that identifies a chart subscription by composite candle symbol, aggregation
 * period, range and an end time; the end time defaults to Long.MAX_VALUE. All four fields take
 * part in equals and hashCode, which lets a provider ignore a repeated subscribe with an equal
 * key. The aggregation type is not stored but derived from the period's candle type whenever
 * getType or toString is called.
 */
package com.fenvetro.toschart.regular.provider;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class RegularSubscriptionKey {

    /**
     * Key under which the current subscription is stored.
     */
    public static final CommonObjectKey<RegularSubscriptionKey> CURRENT_SUBSCRIPTION_KEY =
        new CommonObjectKey<>(RegularSubscriptionKey.class);

    /**
     * Single shared instance returned by emptyKey.
     */
    private static final RegularSubscriptionKey EMPTY_KEY = new RegularSubscriptionKey(CompositeCandleSymbol.parseComposite(""),
        ChartAggregationPeriod.DAY, ChartRange.YEAR1);

    private final CompositeCandleSymbol symbol;

    private final ChartAggregationPeriod period;

    private final ChartRange range;

    /**
     * Long.MAX_VALUE when the three-argument constructor is used.
     */
    private final long tillTime;

    public RegularSubscriptionKey(CompositeCandleSymbol symbol, ChartAggregationPeriod period, ChartRange range) {
        this(symbol, period, range, Long.MAX_VALUE);
    }

    public RegularSubscriptionKey(CompositeCandleSymbol symbol, ChartAggregationPeriod period, ChartRange range, long tillTime) {
        // Nulls are rejected here with a NullPointerException, so equals and hashCode can
        // dereference these fields without checks.
        Objects.requireNonNull(symbol);
        Objects.requireNonNull(period);
        Objects.requireNonNull(range);
        this.symbol = symbol;
        this.period = period;
        this.range = range;
        this.tillTime = tillTime;
    }

    public static RegularSubscriptionKey emptyKey() {
        return EMPTY_KEY;
    }

    public static RegularSubscriptionKey create(@NotNull String symbol, @NotNull ChartAggregationPeriod aggPeriod,
        @NotNull ChartRange range)
    {
        return new RegularSubscriptionKey(CompositeCandleSymbol.parseComposite(symbol), aggPeriod, range);
    }

    public CompositeCandleSymbol getSymbol() {
        return symbol;
    }

    public ChartAggregationPeriod getPeriod() {
        return period;
    }

    public CandlePeriod getCandlePeriod() {
        return period.getPeriod();
    }

    public ChartRange getRange() {
        return range;
    }

    public long getTillTime() {
        return tillTime;
    }

    public ChartAggregationType getType() {
        // Derived on each call; throws for candle types the mapping below does not list.
        return chooseAutoAggregationType(period);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        RegularSubscriptionKey that = (RegularSubscriptionKey)o;
        if (!symbol.equals(that.symbol))
            return false;
        if (!period.equals(that.period))
            return false;
        if (!range.equals(that.range))
            return false;
        return tillTime == that.tillTime;
    }

    @Override
    public int hashCode() {
        int result = symbol.hashCode();
        result = 31 * result + period.hashCode();
        result = 31 * result + range.hashCode();
        // Folds the 64-bit time into an int by XOR-ing its high and low halves, as Long.hashCode
        // does.
        result = 31 * result + (int)(tillTime ^ (tillTime >>> 32));
        return result;
    }

    @Override
    @NonNls
    public String toString() {
        return "RegularSubscriptionKey{" +
            "symbol=" + symbol +
            ", period=" + period +
            ", range=" + range +
            ", type=" + chooseAutoAggregationType(period) +
            ", tillTime=" + tillTime +
            '}';
    }

    private static ChartAggregationType chooseAutoAggregationType(ChartAggregationPeriod period) {
        final CandleType type = period.getPeriod().getType();
        // Example: a MINUTE period maps to TIME, TICK to TICK, and PRICE_RENKO to PRICE_RANGE.
        switch (type) {
            case SECOND:
            case MINUTE:
            case HOUR:
            case DAY:
            case WEEK:
            case MONTH:
            case YEAR:
            case OPTEXP:
                return ChartAggregationType.TIME;
            case TICK:
                return ChartAggregationType.TICK;
            case PRICE:
            case PRICE_MOMENTUM:
            case PRICE_RENKO:
                return ChartAggregationType.PRICE_RANGE;
        }
        // Any candle type not listed above reaches this line, so getType and toString both throw
        // for it.
        throw new IllegalArgumentException();
    }
}
