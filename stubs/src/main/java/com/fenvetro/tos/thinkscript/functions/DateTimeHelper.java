// Stand-in for the date and time helpers of the thinkScript engine.
package com.fenvetro.tos.thinkscript.functions;

import org.jetbrains.annotations.NotNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calendars and the texts of times that scripts and reports show.
 */
public final class DateTimeHelper {
    private DateTimeHelper() {
    }

    /** A calendar of the zone (US locale, weeks from Sunday). */
    public static Calendar createCalendar(@NotNull TimeZone timeZone) {
        return Calendar.getInstance(timeZone, Locale.US);
    }

    /** <code>M/d/yy</code>. */
    public static String formatDateString(long time, TimeZone timeZone) {
        return format("M/d/yy", time, timeZone);
    }

    /** <code>H:mm:ss</code>. */
    public static String formatTimeString(long time, TimeZone timeZone) {
        return format("H:mm:ss", time, timeZone);
    }

    /** <code>H:mm</code>. */
    public static String formatHourMinuteString(long time, TimeZone timeZone) {
        return format("H:mm", time, timeZone);
    }

    /** The date, and for intraday data also the time. */
    public static String formatDateTimeString(long time, @NotNull TimeZone timeZone, boolean daily) {
        return daily ? formatDateString(time, timeZone) : format("M/d/yy H:mm", time, timeZone);
    }

    private static String format(String pattern, long time, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return format.format(new Date(time));
    }
}
