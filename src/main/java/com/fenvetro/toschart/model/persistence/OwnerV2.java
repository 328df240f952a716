/*
 * Singleton bean like Owner, but it exposes the aggregation periods as a map from the text of each
 * predefined period's getPeriod() to that period. The map is built once when the class loads. Both
 * setters ignore their argument, so reads always come from the constants.
 */
package com.fenvetro.toschart.model.persistence;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.data.CustomColor;

import java.util.HashMap;
import java.util.Map;

public class OwnerV2 {
    public static final OwnerV2 INSTANCE = new OwnerV2();

    /**
     * A HashMap, so iteration follows the hash table rather than the order of
     * getPredefinedPeriods.
     */
    private static final Map<String, ChartAggregationPeriod> CONFIG_ORDERED_PREDEFINED_AGGREGATIONS = new HashMap<>();

    static {
        for (ChartAggregationPeriod aggregationPeriod : ChartAggregationPeriod.getPredefinedPeriods()) {
            // If two predefined periods give the same text, the later one replaces the earlier one
            // under that key.
            CONFIG_ORDERED_PREDEFINED_AGGREGATIONS.put(aggregationPeriod.getPeriod().toString(), aggregationPeriod);
        }
    }

    private OwnerV2() {}

    @SuppressWarnings("UnusedDeclaration")
    public CustomColor[] getColors() {
        return CustomColor.ALL_CUSTOM_COLORS;
    }

    /**
     * Method call will be ignored
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setColors(CustomColor... cs) {
        // no op
    }

    @SuppressWarnings("UnusedDeclaration")
    public Map<String, ChartAggregationPeriod> getChartAggregationPeriods() {
        // Returns the static map itself, so any change made through it is seen by every later
        // caller.
        return CONFIG_ORDERED_PREDEFINED_AGGREGATIONS;
    }

    /**
     * Method call will be ignored
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setChartAggregationPeriods(Map<String, ChartAggregationPeriod> cs) {
        // no op
    }
}
