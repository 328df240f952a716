/*
 * Base for collectors that turn a chart context, a composite symbol and an aggregation period into
 * the candle symbol attributes of a data request.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.dxfeed.event.candle.CandleSymbolAttribute;

import java.util.Set;

public abstract class RequestParameterCollector {

    public abstract Set<? extends CandleSymbolAttribute<?>> collectRequestParameters(ChartContext context,
                                                                                     CompositeCandleSymbol symbol,
                                                                                     ChartAggregationPeriod period);

    public Set<? extends CandleSymbolAttribute<?>> collectRequestParameters(ChartContext context,
                                                                            CompositeCandleSymbol symbol) {
        // Convenience form that fills in the period the context currently selects and delegates to
        // the abstract three-argument form.
        return collectRequestParameters(context, symbol, context.takeAggregationPeriod());
    }
}
