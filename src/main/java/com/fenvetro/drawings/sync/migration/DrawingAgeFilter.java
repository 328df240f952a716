/*
 * Keeps drawings whose creation time, in epoch milliseconds, is at or after a cutoff, and rejects
 * older ones.
 */
package com.fenvetro.drawings.sync.migration;

import com.fenvetro.toschart.drawings.model.DrawingModel;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.Predicate;

/**
 * Filter that rejects drawings created before a given time.
 */
public class DrawingAgeFilter implements Predicate<DrawingModel> {

    /**
     * This is read once at class load from a system property. Integer.getInteger falls back to the
     * default when the property is missing or not a number.
     */
    private static final Integer DEFAULT_MIN_YEAR = Integer.getInteger("charts.migration.drawings.min.year", 2015);

    private static final Predicate<DrawingModel> SYSTEM_DEFAULT = fromYear(DEFAULT_MIN_YEAR);

    private final long minTime;

    public DrawingAgeFilter(long minTime) {
        this.minTime = minTime;
    }

    public static Predicate<DrawingModel> getSystemDefault() {
        return SYSTEM_DEFAULT;
    }

    public static DrawingAgeFilter fromYear(int year) {
        // The cutoff is midnight UTC on the first day of the year, in epoch milliseconds, so any
        // time during that year passes.
        return new DrawingAgeFilter(
            LocalDate.ofYearDay(year, 1)
                .atStartOfDay(ZoneId.of("UTC"))
                .toInstant()
                .toEpochMilli()
        );
    }

    @Override
    public boolean test(DrawingModel drawingModel) {
        long creationTime = drawingModel.getMetaData().getCreationTime();
        // The bound is inclusive, so a drawing created exactly at the cutoff passes.
        return creationTime >= minTime;
    }
}
