/*
 * Builds one shared name converter that pairs current classes with the fully qualified names they
 * had under older packages or class names. The static initializer fills the converter once when
 * the class loads, and getNameConverter hands that same instance to every caller. Its nine rules
 * are the five used by NameConverterV4AndV5andV6 plus four more, for the tick counter type and
 * alignment, the contract change indicator and the symbol indicator.
 */
package com.fenvetro.toschart.model.persistence;

import com.fenvetro.evolution.utils.configencoder.DefaultNameConverter;
import com.fenvetro.evolution.utils.configencoder.NameConverter;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.control.tickcounter.model.TickCounterAlignment;
import com.fenvetro.toschart.control.tickcounter.model.TickCounterType;
import com.fenvetro.toschart.core.SymbolIndicator;
import com.fenvetro.toschart.core.indicators.ContractChangeIndicator;
import com.fenvetro.toschart.crosshair.api.CrossType;
import com.fenvetro.toschart.drawings.OldDrawingStorage;
import com.fenvetro.toschart.utils.SnapUtils;

import org.jetbrains.annotations.NonNls;

final class NameConverterV2And3 {

    /**
     * Declared above the static block so the instance is assigned before initConverter adds rules
     * to it; placed below, the block would run against null.
     */
    @NonNls
    private static final DefaultNameConverter NAME_CONVERTER = new DefaultNameConverter();

    static {
        initConverter();
    }

    private NameConverterV2And3() {
    }

    @SuppressWarnings("deprecation")
    private static void initConverter() {
        // The first three rules pass the class name as a String and the later ones pass the Class
        // object; in each call the current type comes first and the old fully qualified name
        // second.
        NAME_CONVERTER.addClassRule(TickCounterType.class.getName(), "com.fenvetro.toschart.model.TickCounterType");
        NAME_CONVERTER.addClassRule(TickCounterAlignment.class.getName(),
            "com.fenvetro.toschart.model.TickCounterAlignment");
        NAME_CONVERTER.addClassRule(ContractChangeIndicator.class.getName(),
            "com.fenvetro.toschart.ContractChangeIndicator");
        // The old name here has a different simple name as well as a different package, so this
        // rule renames the class, not only moves it.
        NAME_CONVERTER.addClassRule(SymbolIndicator.class,
            "com.fenvetro.toschart.core.seasonality.SeasonalityIndicator");
        NAME_CONVERTER.addClassRule(CrossType.class, "com.fenvetro.toschart.model.CrossType");

        NAME_CONVERTER.addClassRule(OldDrawingStorage.class, "com.fenvetro.toschart.drawings.DrawingStorage");

        // change package for ChartRange
        NAME_CONVERTER.addClassRule(ChartRange.class, "com.fenvetro.tos.thinkscript.data.ChartRange");
        // change package for ChartAggregationPeriod
        NAME_CONVERTER.addClassRule(ChartAggregationPeriod.class,
                "com.fenvetro.tos.thinkscript.data.ChartAggregationPeriod");
        // Fix old package for SnapMode
        NAME_CONVERTER.addClassRule(SnapUtils.SnapMode.class, "com.fenvetro.toschart.drawings.SnapUtils$SnapMode");
    }

    /**
     * Returns the single static instance rather than a copy, so every caller shares the same rule
     * set.
     */
    public static NameConverter getNameConverter() {
        return NAME_CONVERTER;
    }
}
