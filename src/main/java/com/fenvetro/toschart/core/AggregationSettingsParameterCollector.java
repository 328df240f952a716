/*
 * Lazily created singleton collector for candle request attributes: predefined aggregation periods
 * add nothing, while any other period contributes its own period as the single candle symbol
 * attribute.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.dxfeed.event.candle.CandleSymbolAttribute;

import java.util.Collections;
import java.util.Set;

public class AggregationSettingsParameterCollector extends RequestParameterCollector {
    private static AggregationSettingsParameterCollector instance;

    private AggregationSettingsParameterCollector() {}

    /**
     * Created on the first call and the same instance returned afterwards.
     */
    public static AggregationSettingsParameterCollector getInstance() {
        if (instance == null) {
            instance = new AggregationSettingsParameterCollector();
        }
        return instance;
    }

    @Override
    public Set<? extends CandleSymbolAttribute<?>> collectRequestParameters(ChartContext context,
            CompositeCandleSymbol symbol, ChartAggregationPeriod period) {
        Set<? extends CandleSymbolAttribute<?>> emptySet = Collections.emptySet();
        return ChartAggregationPeriod.isPredefinedPeriod(period) ? emptySet : Collections.singleton(period.getPeriod());
    }
}
