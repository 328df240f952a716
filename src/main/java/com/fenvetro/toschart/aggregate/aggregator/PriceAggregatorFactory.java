/*
 * Interface that creates an HLOCPriceAggregator for a candle symbol and destination period, given
 * whether unfinished aggregates are allowed.
 */
package com.fenvetro.toschart.aggregate.aggregator;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;

import org.jetbrains.annotations.NotNull;

public interface PriceAggregatorFactory {

    HLOCPriceAggregator createAggregator(@NotNull CandleSymbol symbol, @NotNull CandlePeriod period,
                                         boolean unfinishedAggregateAllowed);
}
