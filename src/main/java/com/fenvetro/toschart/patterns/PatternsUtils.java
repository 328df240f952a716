package com.fenvetro.toschart.patterns;

import com.dxfeed.event.candle.CandlePeriod;

public class PatternsUtils {

    private PatternsUtils() {}

    /**
     * Converts candle aggregation period into interval in minutes
     * @throws java.lang.IllegalArgumentException if the aggregation period type is not time-based
     */
    public static int convertCandlePeriodToMinuteInterval(final CandlePeriod aggregationPeriod) {
        if (!isAggregationSupportedByPatterns(aggregationPeriod)) {
            throw new IllegalArgumentException("Aggregation periods with non time types are not supported");
        }
        // Truncates to whole minutes. For example, 300000 ms gives 5, 3600000 ms gives 60, and a
        // 30000 ms period gives 0.
        return (int) (aggregationPeriod.getPeriodIntervalMillis() / 60000L);
    }

    public static boolean isAggregationSupportedByPatterns(CandlePeriod aggregationPeriod) {
        // Only period types with a positive interval length are accepted; any other type is
        // rejected.
        return aggregationPeriod.getType().getPeriodIntervalMillis() > 0L;
    }
}
