/*
 * Represents a chart's time range, its candle aggregation period and an optional end time, and
 * round-trips through a colon-separated text form. toString writes the range short name, the
 * period and, unless the end time is TILL_CURRENT_TIME, the end time. parse reads the same two or
 * three parts back. Java serialization stores only that text through a proxy, and deserialization
 * rebuilds the object with parse.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.chartdata.ChartRange;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Container which represent chart range in ChartApp,
 * uses for store and send current time frame.
 */
public class TimeFrame implements Serializable {

    /**
     * Marks a frame that runs to the current time; toString leaves it out, and parse restores it
     * when only two parts are given.
     */
    public static final long TILL_CURRENT_TIME = Long.MAX_VALUE;

    private static final long serialVersionUID = 1L;
    private static final String DELIMITER = ":";
    private static final Pattern SPLITTER = Pattern.compile(DELIMITER);

    /**
     * Aggregation period
     */
    private final CandlePeriod aggregationPeriod;

    /**
     * Chart range
     */
    private final ChartRange timeRange;

    /**
     * If value equals to Long.MAX_VALUE - it's just current time
     */
    private final long tillTime;

    private TimeFrame(ChartRange timeRange, CandlePeriod aggregationPeriod, long tillTime) {
        this.aggregationPeriod = aggregationPeriod;
        this.timeRange = timeRange;
        this.tillTime = tillTime;
    }

    public CandlePeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    public ChartRange getTimeRange() {
        return timeRange;
    }

    public CandleType getAggregationType() {
        return aggregationPeriod.getType();
    }

    public long getTillTime() {
        return tillTime;
    }

    @Override
    public String toString() {
        // With range short name R and period P this gives "R:P", or "R:P:5000" when the end time
        // is 5000.
        String result = timeRange.getShortNameWithoutSpace() + DELIMITER + aggregationPeriod.toString();
        if (tillTime != Long.MAX_VALUE) {
            result += DELIMITER + String.valueOf(tillTime);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TimeFrame))
            return false;

        TimeFrame timeFrame = (TimeFrame) o;

        if (!aggregationPeriod.equals(timeFrame.aggregationPeriod))
            return false;
        if (tillTime != timeFrame.tillTime)
            return false;
        if (!timeRange.equals(timeFrame.timeRange))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = aggregationPeriod.hashCode();
        result = 31 * result + timeRange.hashCode();
        // Folds the 64-bit end time into 32 bits the same way Long.hashCode does, so frames that
        // are equal by equals' three fields hash equally.
        result = 31 * result + (int) (tillTime ^ (tillTime >>> 32));
        return result;
    }

    public static TimeFrame valueOf(@NotNull ChartRange timeRange, @NotNull CandlePeriod period) {
        return valueOf(timeRange, period, Long.MAX_VALUE);
    }

    public static TimeFrame valueOf(@NotNull ChartRange timeRange, @NotNull CandlePeriod period, long tillTime) {
        return new TimeFrame(timeRange, period, tillTime);
    }

    public static TimeFrame parse(String s) {
        final String[] split = SPLITTER.split(s);
        // Pattern.split drops trailing empty parts, so "R:P:" counts as two parts and means
        // current time. An empty string splits into one part and is rejected.
        if (split.length != 2 && split.length != 3)
            throw new IllegalArgumentException("Invalid timeframe string");

        final String timeRangeString = split[0];
        final ChartRange timeRange = ChartRange.getChartRangeByShortName(timeRangeString);
        final CandlePeriod aggPeriod = CandlePeriod.parse(split[1]);

        if (split.length == 2)
            return valueOf(timeRange, aggPeriod);
        else {
            try {
                final long tillTime = Long.parseLong(split[2]);
                return valueOf(timeRange, aggPeriod, tillTime);
            } catch (NumberFormatException exc) {
                // Only a bad end-time number is rewrapped here; failures from the range or period
                // lookup pass through unchanged.
                throw new IllegalArgumentException("Invalid timeframe string", exc);
            }
        }
    }

    private Object writeReplace() {
        // The stream holds only the toString text, so stored data stays readable as long as parse
        // accepts that text format.
        return new SerializationProxy(this.toString());
    }

    private static class SerializationProxy implements Serializable {

        private static final long serialVersionUID = 1L;
        private final String timeFrame;

        private SerializationProxy(String timeFrame) {
            this.timeFrame = timeFrame;
        }

        private Object readResolve() {
            // Runs on deserialization, so the stored text goes through the same checks as parse.
            return TimeFrame.parse(timeFrame);
        }
    }
}
