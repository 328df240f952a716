/*
 * Builds price-based candle aggregators. The destination period type picks the rule: PRICE gives a
 * RangeAggregateRule and PRICE_RENKO a RenkoAggregateRule, each built from the direction flag and
 * the period value. The rule is then wrapped in an HLOCPriceAggregator for the symbol.
 */
package com.fenvetro.toschart.aggregate.aggregator;

import com.fenvetro.toschart.aggregate.AggregationUtils;
import com.fenvetro.toschart.aggregate.rule.PriceAggregateRule;
import com.fenvetro.toschart.aggregate.rule.RangeAggregateRule;
import com.fenvetro.toschart.aggregate.rule.RenkoAggregateRule;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleType;

import org.jetbrains.annotations.NotNull;

public class DefaultPriceAggregatorProvider implements PriceAggregatorFactory {

    @Override
    public HLOCPriceAggregator createAggregator(@NotNull CandleSymbol symbol, @NotNull CandlePeriod dstPeriod, boolean forward) {
        CandleType dstPeriodType = dstPeriod.getType();
        // Non-price types are rejected first. A price-based type other than the two handled below
        // reaches the default branch and is rejected too.
        if (!AggregationUtils.isPriceBasedType(dstPeriodType)) {
            throw new IllegalArgumentException("Price aggregation expected, but was: " + dstPeriodType);
        }
        PriceAggregateRule aggregateRule;
        switch (dstPeriodType) {
            case PRICE:
                aggregateRule = new RangeAggregateRule(forward, dstPeriod.getValue());
                break;
            case PRICE_RENKO:
                aggregateRule = new RenkoAggregateRule(forward, dstPeriod.getValue());
                break;
            default:
                throw new IllegalArgumentException("Unsupported price aggregation type: " + dstPeriodType);
        }
        return new HLOCPriceAggregator(symbol, dstPeriod, aggregateRule);
    }
}
