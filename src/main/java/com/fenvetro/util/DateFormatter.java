package com.fenvetro.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utilities for working with dates.
 */
public class DateFormatter {
    /**
     * SimpleDateFormat keeps mutable state, so one DateFormatter must not be used by several
     * threads at once.
     */
    private final SimpleDateFormat dateFormat;

    public DateFormatter(String pattern, TimeZone timeZone) {
        dateFormat = new SimpleDateFormat(pattern);
        dateFormat.setTimeZone(timeZone);
    }

    public DateFormatter(String pattern) {
        // The default time zone is read once, when the formatter is created.
        this(pattern, TimeZone.getDefault());
    }

    // ========== Time Formatting ==========

    /**
     * Parses time presentation into milliseconds according to the specified pattern.
     *
     * @param time string to parse.
     */
    public long parse(String time) throws ParseException {
        // Throws ParseException if the text can't be parsed from its beginning; text after a
        // parsed date is not checked.
        return dateFormat.parse(time).getTime();
    }

    public String format(long time) {
        return dateFormat.format(new Date(time));
    }

    public String formatCurrentTime() {
        return format(System.currentTimeMillis());
    }

    public String getPattern() {
        return dateFormat.toPattern();
    }

    @Override
    public String toString() {
        return getPattern();
    }
}
