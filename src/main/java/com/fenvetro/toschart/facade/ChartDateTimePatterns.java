/*
 * Holds the date and time patterns used by charts; each is looked up once through LocalizerHook by
 * its key, with the literal pattern given as the default.
 */
package com.fenvetro.toschart.facade;

import com.fenvetro.tos.localizer.LocalizerHook;

public class ChartDateTimePatterns {

    /** Prevent instantiation of instances of this class. */
    private ChartDateTimePatterns() {
    }

    /**
     * These are static final fields, so they are fixed when the class is initialized and later
     * lookups are not reflected here.
     */
    public static final String FULL_YEAR = LocalizerHook.getString_u("toschart.facade.ChartDateTimePatterns.FullYear", "yyyy");
    public static final String FULL_MONTH = LocalizerHook.getString_u("toschart.facade.ChartDateTimePatterns.FullMonth", "MMM");
    public static final String MONTH_DAY = LocalizerHook.getString_u("toschart.facade.ChartDateTimePatterns.MonthDay", "MM/dd");
    public static final String HOUR_MINUTES = LocalizerHook.getString_u("toschart.facade.ChartDateTimePatterns.HourMinutes", "HH:mm");
}
