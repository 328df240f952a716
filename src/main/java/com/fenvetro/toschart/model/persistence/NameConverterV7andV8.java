/*
 * Holds a shared name converter with only three package-move rules, for chart range, aggregation
 * period and snap mode. These are the same three rules that end the lists of
 * NameConverterV4AndV5andV6 and NameConverterV2And3. The rules are added once in the static
 * initializer, and getNameConverter returns that instance.
 */
package com.fenvetro.toschart.model.persistence;

import com.fenvetro.evolution.utils.configencoder.DefaultNameConverter;
import com.fenvetro.evolution.utils.configencoder.NameConverter;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.utils.SnapUtils;

import org.jetbrains.annotations.NonNls;

final class NameConverterV7andV8 {

    /**
     * Declared before the static block, which depends on it already being assigned.
     */
    @NonNls
    private static final DefaultNameConverter NAME_CONVERTER = new DefaultNameConverter();

    static {
        initConverter();
    }

    private NameConverterV7andV8() {
    }

    /**
     * SnapMode is a nested type, so its old name uses the binary form with a dollar sign, the same
     * form Class.getName returns for nested classes.
     */
    private static void initConverter() {
        // change package for ChartRange
        NAME_CONVERTER.addClassRule(ChartRange.class, "com.fenvetro.tos.thinkscript.data.ChartRange");
        // change package for ChartAggregationPeriod
        NAME_CONVERTER.addClassRule(ChartAggregationPeriod.class,
                "com.fenvetro.tos.thinkscript.data.ChartAggregationPeriod");
        // Fix old package for SnapMode
        NAME_CONVERTER.addClassRule(SnapUtils.SnapMode.class, "com.fenvetro.toschart.drawings.SnapUtils$SnapMode");
    }

    public static NameConverter getNameConverter() {
        return NAME_CONVERTER;
    }
}
