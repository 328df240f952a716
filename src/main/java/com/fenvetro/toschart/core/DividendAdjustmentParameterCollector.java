/*
 * Decides which dividend-adjustment attribute, if any, is added to a candle-symbol request. It
 * reads the chart's other-style settings and applies a chain of filters. If any filter fails it
 * returns an empty set; if all pass it returns the selected adjustment as a one-element set. The
 * filters require that the adjustment is not SPECIAL, the symbol kind includes STOCK, the symbol
 * is neither an indicator symbol nor namespaced, and the price-type check allows it. A single
 * shared instance is created lazily.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.chartdata.SymbolKind;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.model.OtherStyleSettings;
import com.fenvetro.toschart.symbol.DividendAdjustment;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSymbolAttribute;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class DividendAdjustmentParameterCollector extends RequestParameterCollector {

    @NonNls
    private static final String NAMESPACE_SEPARATOR = ":";
    
    private static DividendAdjustmentParameterCollector instance;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static DividendAdjustmentParameterCollector getInstance() {
        if (instance == null) {
            instance = new DividendAdjustmentParameterCollector();
        }
        return instance;
    }

    private DividendAdjustmentParameterCollector() {}

    @Override
    public Set<? extends CandleSymbolAttribute<?>> collectRequestParameters(ChartContext context,
                                                                            CompositeCandleSymbol symbol,
                                                                            ChartAggregationPeriod period) {
        OtherStyleSettings otherStyleSettings = context.getOtherStyleSettings();

        DividendAdjustment adjustment = otherStyleSettings.getDividendAdjustment();
        if (adjustment == DividendAdjustment.SPECIAL) {
            return Collections.emptySet();
        }

        if (!symbol.getSymbolKind().contains(SymbolKind.STOCK)) {
            return Collections.emptySet();
        }

        String symbolString = symbol.toString();
        if (SymbolUtil.isIndicatorSymbol(symbolString)) {
            return Collections.emptySet();
        }
        // A colon anywhere in the symbol text counts as a namespace, so any prefixed symbol of the
        // form prefix:name gets no adjustment.
        if (hasNamespace(symbolString)) {
          return Collections.emptySet();
        }

        if (!canSubscribeForLastPriceType(context, otherStyleSettings)) {
            return Collections.emptySet();
        }

        return Collections.singleton(adjustment);
    }

    /**
     * True when the user picked LAST prices, or when the context cannot subscribe for a price type
     * at all. For example, with BID selected and price-type subscription available, it returns
     * false and no adjustment is requested.
     */
    private static boolean canSubscribeForLastPriceType(ChartContext context, OtherStyleSettings otherStyleSettings) {
        boolean userSelectLastPrice = otherStyleSettings.getPriceType() == CandlePrice.LAST;
        if (userSelectLastPrice) {
            return true;
        }
        return !context.canSubscribeForPriceType();
    }
    
    private static boolean hasNamespace(String symbol) {
        return symbol.contains(NAMESPACE_SEPARATOR);
    }
}
