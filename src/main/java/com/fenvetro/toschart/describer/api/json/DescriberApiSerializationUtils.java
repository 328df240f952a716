/*
 * Assembles the Gson configuration used to read and write describer rule models. The polymorphic
 * SymbolRule adapter is registered alongside the adapters for CandlePeriod, ChartAggregationPeriod
 * and ChartRange. The no-argument getGsonBuilder builds the default SymbolRule adapter and passes
 * it to the one-argument overload, so callers needing extra SymbolRule classes can supply their
 * own adapter instead.
 */
package com.fenvetro.toschart.describer.api.json;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartAggregationPeriodJsonAdapter;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.ChartRangeJsonAdapter;
import com.fenvetro.toschart.describer.api.AnySymbolRule;
import com.fenvetro.toschart.describer.api.CollectionSymbolRule;
import com.fenvetro.toschart.describer.api.SymbolRule;
import com.fenvetro.toschart.describer.api.SymbolTypeRule;
import com.dxfeed.event.candle.CandlePeriod;
import com.google.gson.GsonBuilder;

public class DescriberApiSerializationUtils {

    private DescriberApiSerializationUtils() {
        // utility class
    }

    /**
     * The ids given here are written into stored JSON, so renaming one stops older files from
     * loading. The builder is returned unbuilt so more classes can be added, but reusing any of
     * these classes or ids throws IllegalArgumentException.
     */
    public static SymbolRuleAdapterBuilder getSymbolRuleAdapterBuilder() {
        return new SymbolRuleAdapterBuilder()
            .withClass(SymbolTypeRule.class, "SymbolTypeRule")
            .withClass(AnySymbolRule.class, "AnySymbol")
            .withClass(CollectionSymbolRule.class, "CollectionSymbolRule");
    }

    /**
     * Prepares serialization settings for the {@link DescriberRuleModel}.
     *
     * @param symbolRuleAdapter symbol rule json adapter
     * @return builder with predefined adapters
     */
    public static GsonBuilder getGsonBuilder(SymbolRuleAdapter symbolRuleAdapter) {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        // registerTypeAdapter matches only the exact declared type SymbolRule, so fields typed as
        // a concrete rule class skip the type wrapper.
        gsonBuilder.registerTypeAdapter(SymbolRule.class, symbolRuleAdapter);
        gsonBuilder.registerTypeAdapter(CandlePeriod.class, new CandlePeriodAdapter());
        gsonBuilder.registerTypeAdapter(ChartAggregationPeriod.class, new ChartAggregationPeriodJsonAdapter());
        gsonBuilder.registerTypeAdapter(ChartRange.class, new ChartRangeJsonAdapter());
        return gsonBuilder;
    }

    /**
     * Prepares serialization settings for the {@link DescriberRuleModel}.
     *
     * @return builder with predefined set of adapters
     */
    public static GsonBuilder getGsonBuilder() {
        // Pretty printing is not set here; callers such as DescriberJsonFileIo add it themselves.
        return getGsonBuilder(getSymbolRuleAdapterBuilder().build());
    }

}
