// Stand-in for the QD time format of the market-data platform.
package com.fenvetro.qd.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats and parses date-times as {@code yyyyMMdd-HHmmss} in a time zone.
 */
public class TimeFormat {
    public static final TimeFormat GMT = new TimeFormat(TimeZone.getTimeZone("GMT"));

    private final TimeZone timeZone;

    private TimeFormat(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    private SimpleDateFormat dateTimeFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
        format.setTimeZone(timeZone);
        format.setLenient(false);
        return format;
    }

    public String formatDateTimeWithoutTimeZone(Date date) {
        return dateTimeFormat().format(date);
    }

    /**
     * Parses {@code yyyyMMdd-HHmmss} or a number of milliseconds.
     *
     * @throws IllegalArgumentException if the text is neither
     */
    public Date parseDateTime(String value) {
        try {
            return dateTimeFormat().parse(value);
        } catch (ParseException e) {
            try {
                return new Date(Long.parseLong(value));
            } catch (NumberFormatException ignored) {
                throw new IllegalArgumentException("Cannot parse date-time " + value, e);
            }
        }
    }
}
