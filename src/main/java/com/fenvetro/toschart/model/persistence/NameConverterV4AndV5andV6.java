/*
 * Holds a shared name converter with five old-name rules: the crosshair type, the old drawing
 * storage, and the package moves of chart range, aggregation period and snap mode. The static
 * initializer fills it once when the class loads, and getNameConverter returns that same instance.
 * These are the last five rules of NameConverterV2And3, without its tick counter and indicator
 * rules.
 */
package com.fenvetro.toschart.model.persistence;

import com.fenvetro.evolution.utils.configencoder.DefaultNameConverter;
import com.fenvetro.evolution.utils.configencoder.NameConverter;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.crosshair.api.CrossType;
import com.fenvetro.toschart.drawings.OldDrawingStorage;
import com.fenvetro.toschart.utils.SnapUtils;

import org.jetbrains.annotations.NonNls;

final class NameConverterV4AndV5andV6 {

    /**
     * Must stay above the static block so it is assigned before initConverter uses it.
     */
    @NonNls
    private static final DefaultNameConverter NAME_CONVERTER = new DefaultNameConverter();

    static {
        initConverter();
    }

    private NameConverterV4AndV5andV6() {
    }


    @SuppressWarnings("deprecation")
    private static void initConverter() {
        NAME_CONVERTER.addClassRule(CrossType.class, "com.fenvetro.toschart.model.CrossType");

        // OldDrawingStorage is paired with the DrawingStorage name, so this rule changes the
        // simple name, not the package.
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
     * Always the same instance that initConverter filled, shared by all callers.
     */
    public static NameConverter getNameConverter() {
        return NAME_CONVERTER;
    }
}
