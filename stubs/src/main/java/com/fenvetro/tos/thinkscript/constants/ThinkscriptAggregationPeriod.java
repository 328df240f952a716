// Stand-in for the thinkScript engine's aggregation periods (AggregationPeriod.* of the language).
package com.fenvetro.tos.thinkscript.constants;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;

import java.util.ArrayList;
import java.util.List;

/**
 * The aggregation periods a script can name, each with its chart period.
 */
public enum ThinkscriptAggregationPeriod {
    MIN(ChartAggregationPeriod.MIN1),
    TWO_MIN(ChartAggregationPeriod.MIN2),
    THREE_MIN(ChartAggregationPeriod.MIN3),
    FOUR_MIN(ChartAggregationPeriod.MIN4),
    FIVE_MIN(ChartAggregationPeriod.MIN5),
    TEN_MIN(ChartAggregationPeriod.MIN10),
    FIFTEEN_MIN(ChartAggregationPeriod.MIN15),
    TWENTY_MIN(ChartAggregationPeriod.MIN20),
    THIRTY_MIN(ChartAggregationPeriod.MIN30),
    HOUR(ChartAggregationPeriod.HOUR1),
    TWO_HOURS(ChartAggregationPeriod.HOUR2),
    FOUR_HOURS(ChartAggregationPeriod.HOUR4),
    DAY(ChartAggregationPeriod.DAY),
    TWO_DAYS(ChartAggregationPeriod.DAY2),
    THREE_DAYS(ChartAggregationPeriod.DAY3),
    FOUR_DAYS(ChartAggregationPeriod.DAY4),
    WEEK(ChartAggregationPeriod.WEEK),
    MONTH(ChartAggregationPeriod.MONTH),
    OPT_EXP(ChartAggregationPeriod.OPT_EXP),
    QUARTER(ChartAggregationPeriod.QUARTER),
    YEAR(ChartAggregationPeriod.YEAR);

    private final ChartAggregationPeriod period;

    ThinkscriptAggregationPeriod(ChartAggregationPeriod period) {
        this.period = period;
    }

    public ChartAggregationPeriod getPeriod() {
        return period;
    }

    /** The name in the language, e.g. <code>AggregationPeriod.DAY</code>. */
    public String getConstantName() {
        return "AggregationPeriod." + name();
    }

    /** The chart periods of all constants, shortest first. */
    public static List<ChartAggregationPeriod> getAllPeriods() {
        List<ChartAggregationPeriod> result = new ArrayList<>();
        for (ThinkscriptAggregationPeriod p : values())
            result.add(p.period);
        return result;
    }
}
