/*
 * Singleton bean whose two properties, colors and chartAggregationPeriods, always read as fixed
 * constants: the shared custom color table and a hard-coded list of thirty aggregation periods.
 * Both setters discard what they are given. Writing either property therefore has no effect, and a
 * later read still returns the constants.
 */
package com.fenvetro.toschart.model.persistence;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.data.CustomColor;

public class Owner {
    public static final Owner INSTANCE = new Owner();

    /**
     * Runs from tick sizes in ascending order through minutes, hours, days, week, month, option
     * expiration, quarter and year; getChartAggregationPeriods returns the entries in exactly this
     * order.
     */
    private static final ChartAggregationPeriod[] CONFIG_ORDERED_PREDEFINED_AGGREGATIONS = {
        ChartAggregationPeriod.TICK,
        ChartAggregationPeriod.TICK_133,
        ChartAggregationPeriod.TICK_144,
        ChartAggregationPeriod.TICK_233,
        ChartAggregationPeriod.TICK_333,
        ChartAggregationPeriod.TICK_400,
        ChartAggregationPeriod.TICK_512,
        ChartAggregationPeriod.TICK_1600,
        ChartAggregationPeriod.TICK_3200,
        ChartAggregationPeriod.MIN1,
        ChartAggregationPeriod.MIN2,
        ChartAggregationPeriod.MIN3,
        ChartAggregationPeriod.MIN4,
        ChartAggregationPeriod.MIN5,
        ChartAggregationPeriod.MIN10,
        ChartAggregationPeriod.MIN15,
        ChartAggregationPeriod.MIN20,
        ChartAggregationPeriod.MIN30,
        ChartAggregationPeriod.HOUR1,
        ChartAggregationPeriod.HOUR2,
        ChartAggregationPeriod.HOUR4,
        ChartAggregationPeriod.DAY,
        ChartAggregationPeriod.DAY2,
        ChartAggregationPeriod.DAY3,
        ChartAggregationPeriod.DAY4,
        ChartAggregationPeriod.WEEK,
        ChartAggregationPeriod.MONTH,
        ChartAggregationPeriod.OPT_EXP,
        ChartAggregationPeriod.QUARTER,
        ChartAggregationPeriod.YEAR
    };

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private Owner() {}

    @SuppressWarnings("UnusedDeclaration")
    public CustomColor[] getColors() {
        // Returns the shared CustomColor array itself, not a copy.
        return CustomColor.ALL_CUSTOM_COLORS;
    }

    /**
     * Color setting will be ignored
     */
    public void setColors(CustomColor... cs) {
        // no op
    }

    public ChartAggregationPeriod[] getChartAggregationPeriods() {
        // Returns a clone, so a caller that reorders or overwrites entries cannot change the fixed
        // list that later callers see.
        return CONFIG_ORDERED_PREDEFINED_AGGREGATIONS.clone();
    }

    /**
     * Aggregation settings will be ignored
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setChartAggregationPeriods(ChartAggregationPeriod... cs) {
        // no op
    }
}
