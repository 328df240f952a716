/*
 * Lazily created singleton deciding whether a candle request asks for session alignment. It
 * returns an empty set in alert wizard mode, without trading-hours-only, with range aggregation or
 * a tick period, or with a daily period. Otherwise it requests CandleAlignment.SESSION only when
 * the start-at-market-open setting is on and the symbol has a singular market open time.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.toschart.model.StyleSettingsHelper;
import com.dxfeed.event.candle.CandleAlignment;
import com.dxfeed.event.candle.CandleSymbolAttribute;

import java.util.Collections;
import java.util.Set;

public class AggregationStartParameterCollector extends RequestParameterCollector {
    private static AggregationStartParameterCollector instance;

    private AggregationStartParameterCollector() {}

    public static AggregationStartParameterCollector getInstance() {
        if (instance == null) {
            instance = new AggregationStartParameterCollector();
        }
        return instance;
    }

    @Override
    public Set<? extends CandleSymbolAttribute<?>> collectRequestParameters(ChartContext context,
                                                                            CompositeCandleSymbol symbol, ChartAggregationPeriod period) {
        Set<? extends CandleSymbolAttribute<?>> emptySet = Collections.emptySet();

        // session alignment is requested for Trading Hours Only
        if (context.isAlertWizardMode()) {
            return emptySet;
        }

        if (!context.isTradingHoursOnly()) {
            return emptySet;
        }

        if (context.isRangeAggregationEnabled() || context.takeAggregationPeriod().isTick()) {
            return emptySet;
        }

        if (context.takeAggregationPeriod().isDaily()) {
            return emptySet;
        }

        boolean startAtMarketOpen = StyleSettingsHelper.isStartAtMarketOpen(context);
        // The &= makes both conditions required; for example, the setting on with a symbol lacking
        // a singular open time gives the empty set.
        startAtMarketOpen &= context.getExtendedSymbol().isSingularMarketOpenTime();
        return startAtMarketOpen ? Collections.singleton(CandleAlignment.SESSION) : emptySet;
    }
}
