// Stand-in for the calendar helpers of the maker's utility library.
package com.fenvetro.util;

import java.util.Calendar;

/**
 * Calendar rounding helpers.
 */
public class CommonTimeUtil {
    private CommonTimeUtil() {}

    /**
     * Sets the calendar to the start (00:00:00.000) of its current day.
     */
    public static void roundToPreviousMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
