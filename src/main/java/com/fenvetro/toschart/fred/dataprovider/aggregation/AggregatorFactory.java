/*
 * Maps each AggregationMethod to a new aggregator: AVERAGE to a mean, SUM to a running total,
 * END_OF_PERIOD to the last value added. Every call returns a fresh instance, so callers never
 * share accumulated state.
 */
package com.fenvetro.toschart.fred.dataprovider.aggregation;

import com.fenvetro.toschart.fred.model.AggregationMethod;

import org.jetbrains.annotations.NotNull;

public class AggregatorFactory {

    private AggregatorFactory() {
    }

    @NotNull
    public static Aggregator createAggregator(@NotNull AggregationMethod aggregationMethod) {
        switch (aggregationMethod) {
        case AVERAGE:
            return new AverageAggregator();
        case SUM:
            return new SumAggregator();
        case END_OF_PERIOD:
            return new LastItemAggregator();
        default:
            throw new IllegalStateException("Unknown aggregation type");
        }
    }
}
