/*
 * Completes subscription keys whose aggregation period value is negative by replacing that period
 * with an ATR value from the price aggregation provider. The request runs on a single shared
 * background thread. A NaN result yields the empty key instead of a completed one.
 */
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.toschart.common.server.PriceAggregationDataProvider;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

/**
 * {@link SubscriptionKeyCompletion} that calculates ATR value for negative aggregation periods
 */
public class AtrValueSubstitution implements SubscriptionKeyCompletion {

    private final PriceAggregationDataProvider priceAggregationDataProvider;

    /**
     * One static single-thread executor is shared by every instance, so ATR requests run one at a
     * time in submission order.
     */
    private static final Executor REQUEST_EXECUTOR = Executors.newSingleThreadExecutor(
        new NamedThreadFactory("AtrValueSubstitution", true));

    public AtrValueSubstitution(@NotNull PriceAggregationDataProvider priceAggregationDataProvider) {
        this.priceAggregationDataProvider = priceAggregationDataProvider;
    }

    @Override
    public boolean isCompletionNeeded(RegularSubscriptionKey subscriptionKey) {
        // a negative period value is replaced by the calculated ATR value
        return subscriptionKey.getPeriod().getPeriod().getValue() < 0.0;
    }

    @Override
    public CompletionStage<RegularSubscriptionKey> complete(@NotNull RegularSubscriptionKey subscriptionKey) {
        // A key with a non-negative period value is returned unchanged in an already completed
        // stage.
        if (!isCompletionNeeded(subscriptionKey)) {
            return CompletableFuture.completedFuture(subscriptionKey);
        }
        return CompletableFuture.supplyAsync(() -> {
            long currentTime = System.currentTimeMillis();
            CompositeCandleSymbol compositeSymbol = subscriptionKey.getSymbol();
            // The ATR window runs from the range's begin date, evaluated at the current time, up
            // to now. For a range that starts 30 days back, that is 30 days in milliseconds.
            long periodLength = currentTime - subscriptionKey.getRange().getBeginDate(currentTime, compositeSymbol);
            double period = priceAggregationDataProvider.calculateAtr(compositeSymbol.toString(), periodLength);
            // When the ATR cannot be calculated, the empty key is returned in place of the
            // completed key.
            if (Double.isNaN(period)) {
                return RegularSubscriptionKey.emptyKey();
            }
            // The new candle period takes the ATR as its value and keeps the original period type.
            // The range and till time carry over unchanged into the rebuilt key.
            CandlePeriod completedCandlePeriod = CandlePeriod.valueOf(period,
                subscriptionKey.getCandlePeriod().getType());
            CandleSymbol symbol = CandleSymbol.valueOf(compositeSymbol.toString(), completedCandlePeriod);
            return new RegularSubscriptionKey(CompositeCandleSymbol.parseComposite(symbol),
                ChartAggregationPeriod.create(completedCandlePeriod), subscriptionKey.getRange(),
                subscriptionKey.getTillTime());
        }, REQUEST_EXECUTOR);
    }
}
