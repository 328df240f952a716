/*
 * Turns chart settings into script input strings. Aggregation periods become display labels. A
 * chart range goes through a numeric unit code, which becomes a time-per-profile name. Custom
 * ranges get a code from their length instead of from the range itself.
 */
package com.fenvetro.toschart.monkeybars.dataprovider;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.control.ChartRangeHelper;

import org.jetbrains.annotations.NonNls;

@NonNls
public class MonkeyBarsUtils {

    private MonkeyBarsUtils() {
    }

    /**
     * Compares by identity against each known period; any period not listed, including null, falls
     * through to "1 min".
     */
    public static String getAggregationPeriodInputValue(ChartAggregationPeriod aggregationPeriod) {
        if (aggregationPeriod == ChartAggregationPeriod.MIN2)  {
            return "2 min";
        } else if (aggregationPeriod == ChartAggregationPeriod.MIN3)  {
            return "3 min";
        } else if (aggregationPeriod == ChartAggregationPeriod.MIN4)  {
            return "4 min";
        } else if (aggregationPeriod == ChartAggregationPeriod.MIN5)  {
            return "5 min";
        } else if (aggregationPeriod == ChartAggregationPeriod.MIN10)  {
            return "10 min";
        } else if (aggregationPeriod == ChartAggregationPeriod.MIN15)  {
            return "15 min";
        } else if (aggregationPeriod == ChartAggregationPeriod.MIN20)  {
            return "20 min";
        } else if (aggregationPeriod == ChartAggregationPeriod.MIN30)  {
            return "30 min";
        } else if (aggregationPeriod == ChartAggregationPeriod.HOUR1)  {
            return "1 hour";
        } else if (aggregationPeriod == ChartAggregationPeriod.HOUR2)  {
            return "2 hours";
        } else if (aggregationPeriod == ChartAggregationPeriod.HOUR4)  {
            return "4 hours";
        } else if (aggregationPeriod == ChartAggregationPeriod.DAY)  {
            return "Day";
        } else if (aggregationPeriod == ChartAggregationPeriod.DAY2)  {
            return "2 Days";
        } else if (aggregationPeriod == ChartAggregationPeriod.DAY3)  {
            return "3 Days";
        } else if (aggregationPeriod == ChartAggregationPeriod.DAY4)  {
            return "4 Days";
        } else if (aggregationPeriod == ChartAggregationPeriod.WEEK)  {
            return "Week";
        } else if (aggregationPeriod == ChartAggregationPeriod.MONTH)  {
            return "Month";
        } else if (aggregationPeriod == ChartAggregationPeriod.QUARTER)  {
            return "Quarter";
        } else if (aggregationPeriod == ChartAggregationPeriod.YEAR)  {
            return "Year";
        } else {
            return "1 min";
        }
    }

    /**
     * Only the codes 1, 2 and 6 have names; any other unit from the range maps to "BAR".
     */
    public static String getTimePerProfileInputValue(ChartRange range) {
        int unit = getUnit(range);
        // unit codes: 1 - years, 2 - months, 6 - days
        if (unit == 1) {
            return "YEAR";
        } else if (unit == 2) {
            return "MONTH";
        } else if (unit == 6) {
            return "DAY";
        } else {
            return "BAR";
        }
    }

    /**
     * YTD is forced to the month code; custom ranges are classified by length; all others report
     * their own unit.
     */
    private static int getUnit(ChartRange range) {
        if (range == ChartRange.YTD) {
            return 2;
        } else if (range.isCustom()) {
            long rangeLength = ChartRangeHelper.calculateRangeLengthMillis(range);

            // 365 days in milliseconds
            if (rangeLength >= 31536000000L) {
                return 1;
            } else if (rangeLength >= ChartRangeHelper.calculateRangeLengthMillis(ChartRange.MONTH1)) {
                return 2;
            } else {
                return 6;
            }
        } else {
            // A non-custom range's unit passes straight through, so a unit other than 1, 2 or 6
            // becomes "BAR".
            return range.getUnit();
        }
    }
}
