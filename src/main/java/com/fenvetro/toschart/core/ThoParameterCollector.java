/*
 * Chooses the candle session attribute for a chart data request. Any session is used unless the
 * chart is limited to trading hours. When it is, the regular session is used, except for daily
 * aggregation, where regular is used only if at least one component symbol supports daily
 * trading-hours bars. A single lazily created instance is shared.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.event.candle.CandleSymbolAttribute;

import java.util.Collections;
import java.util.Set;

public class ThoParameterCollector extends RequestParameterCollector {
    private static ThoParameterCollector instance;

    private ThoParameterCollector() {
    }

    public static ThoParameterCollector getInstance() {
        if (instance == null) {
            instance = new ThoParameterCollector();
        }
        return instance;
    }

    @Override
    public Set<? extends CandleSymbolAttribute<?>> collectRequestParameters(final ChartContext context,
                                                                            final CompositeCandleSymbol compositeCandleSymbol,
                                                                            final ChartAggregationPeriod aggregationPeriod) {

        if (!context.isTradingHoursOnly()) {
            return Collections.singleton(CandleSession.ANY);
        }

        // Reads the aggregation period from the context, not from the aggregationPeriod parameter.
        // For a composite of two symbols where one supports daily trading-hours bars, the OR makes
        // supportDailyTho true and the result is REGULAR; if neither supports them, the result is
        // ANY.
        if (context.takeAggregationPeriod().isDaily()) {
            boolean supportDailyTho = false;
            for (int i = 0; i < compositeCandleSymbol.getComponentCount(); i++) {
                supportDailyTho |= ChartSymbolUtil.isSupportThoDailyBars(compositeCandleSymbol.getBaseSymbol(i));
            }
            if (!supportDailyTho)
                return Collections.singleton(CandleSession.ANY);
        }
        return Collections.singleton(CandleSession.REGULAR);
    }
}
