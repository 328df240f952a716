/*
 * Holds a fixed start-to-end range in epoch milliseconds that ignores the last time passed in and
 * returns the same stored pair on every call. Its name fills a localized two-argument pattern with
 * short date-time strings, and equality rests on the stored pair.
 */
package com.fenvetro.toschart.fred.dataprovider.range;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.util.Pair;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NonNls;

public class IntervalTimeRange implements TimeRange {

    /**
     * Uses the default locale current at class initialization, so later locale changes don't
     * affect the names. One formatter is shared by every instance.
     */
    private static final DateFormat DATE_FORMATTER = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());

    /**
     * Equal start and end are allowed and give a single-instant range. A start after the end
     * throws.
     */
    public IntervalTimeRange(long startMillis, long endMillis) {
        if (startMillis > endMillis) {
            throw new IllegalArgumentException("The interval start should be less or equal to the end");
        }
        interval = new Pair<>(startMillis, endMillis);
    }

    @Override
    public Pair<Long, Long> createInterval(long lastTime) {
        return interval;
    }

    @Override
    public String getName() {
        // The positional %1$s and %2$s let a translated pattern put the two dates in either order.
        // The text is rebuilt on every call.
        return String.format(NAME_PATTERN, toHumanFriendlyTime(interval.first), toHumanFriendlyTime(interval.second));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntervalTimeRange that = (IntervalTimeRange) o;

        return interval.equals(that.interval);
    }

    @Override
    public int hashCode() {
        return interval.hashCode();
    }

    private static final String NAME_PATTERN = LocalizerHook.getString_u(
        "toschart.fred.dataprovider.range.IntervalTimeRange.IntervalNamePattern",
            "%1$s to %2$s");
    @SerializedName("interval")
    private final Pair<Long, Long> interval;

    @Override
    @NonNls
    public String toString() {
        return "IntervalTimeRange{from=" + toHumanFriendlyTime(interval.first) + ", to=" + toHumanFriendlyTime(interval.second) + "}";
    }

    private static String toHumanFriendlyTime(long millis) {
        return DATE_FORMATTER.format(new Date(millis));
    }
}
