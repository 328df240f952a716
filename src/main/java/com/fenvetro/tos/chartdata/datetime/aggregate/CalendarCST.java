package com.fenvetro.tos.chartdata.datetime.aggregate;

import com.fenvetro.util.Timing;

import java.util.Calendar;
import java.util.Locale;

/**
 * Calendars of the CST time zone (the server time zone that aggregation intervals are counted in).
 */
public final class CalendarCST {

    private CalendarCST() {
    }

    /**
     * @return a new calendar of the CST time zone set to the current time
     */
    public static Calendar getInstance() {
        return Calendar.getInstance(Timing.CST.getTimeZone(), Locale.US);
    }
}
