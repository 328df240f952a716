/*
 * Describes a range reaching a fixed number of 365-day years back from a given end time. The year
 * count is checked once at construction and formatted as a year through a localized pattern to
 * make the display name. Equality and hashing depend only on the count.
 */
package com.fenvetro.toschart.fred.dataprovider.range;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.util.Pair;
import com.google.gson.annotations.SerializedName;

import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalField;

import org.jetbrains.annotations.NonNls;

public class DurationTimeRange implements TimeRange {

    /**
     * Zero is accepted and gives an interval of zero width ending at lastTime. Year.of also
     * rejects counts above 999,999,999 with a DateTimeException.
     */
    public DurationTimeRange(int durationYears) {
        if (durationYears < 0) {
            throw new IllegalArgumentException("Duration can't be negative");
        }
        this.durationYears = durationYears;
        displayName = DateTimeFormatter.ofPattern(YEAR_FORMAT_PATTERN).format(yearCount(Year.of(durationYears)));
    }

    /**
     * Presents the year so that year-of-era equals the plain year number, including zero.
     */
    private static TemporalAccessor yearCount(Year year) {
        return new TemporalAccessor() {
            @Override
            public boolean isSupported(TemporalField field) {
                return year.isSupported(field);
            }

            @Override
            public long getLong(TemporalField field) {
                // A 'y' pattern letter reads YEAR_OF_ERA, which for ISO year 0 reports 1, so this
                // override lets a count of 0 print as 0. With the pattern "yyyy 'years'", a count
                // of 5 prints as "0005 years".
                return field == ChronoField.YEAR_OF_ERA ? year.getValue() : year.getLong(field);
            }
        };
    }

    /**
     * The int count is widened to long before multiplying, so 50 years gives 1,576,800,000,000 ms
     * without overflow. TimeRange.subMap treats both ends as inclusive.
     */
    @Override
    public Pair<Long, Long> createInterval(long lastTime) {
        // one year counted as 365 days in milliseconds
        return new Pair<>(lastTime - durationYears * 31536000000L, lastTime);
    }

    @Override
    public String getName() {
        return displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DurationTimeRange that = (DurationTimeRange) o;

        return durationYears == that.durationYears;
    }

    @Override
    public int hashCode() {
        return durationYears;
    }

    @Override
    @NonNls
    public String toString() {
        return "DurationTimeRange{durationYears=" + durationYears + "}";
    }

    private static final String YEAR_FORMAT_PATTERN = LocalizerHook.getString_u(
        "toschart.fred.dataprovider.range.DurationTimeRange.YearsFormatPattern",
        "yyyy 'years'");
    @SerializedName("duration")
    private final int durationYears;
    private final String displayName;
}
