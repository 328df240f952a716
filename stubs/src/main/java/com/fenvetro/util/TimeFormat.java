// Stand-in for the time formatter of the maker's utility library: yyyyMMdd-HHmmss[.SSS][Z] in a time zone.
package com.fenvetro.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats and parses times as {@code yyyyMMdd-HHmmss}, optionally with milliseconds and a zone offset.
 * Parsing also accepts {@code yyyyMMdd}, {@code yyyy-MM-dd HH:mm:ss}, an ISO-like {@code T} separator,
 * a trailing zone ({@code +0300}, {@code Z}) and a plain number of milliseconds.
 */
public class TimeFormat {
    /** The local time zone. */
    public static final TimeFormat DEFAULT = new TimeFormat(TimeZone.getDefault(), false, false);
    public static final TimeFormat GMT = new TimeFormat(TimeZone.getTimeZone("GMT"), false, false);

    private final TimeZone timeZone;
    private final boolean withMillis;
    private final boolean withTimeZone;

    private TimeFormat(TimeZone timeZone, boolean withMillis, boolean withTimeZone) {
        this.timeZone = timeZone;
        this.withMillis = withMillis;
        this.withTimeZone = withTimeZone;
    }

    /** Returns this format that always writes milliseconds. */
    public TimeFormat withMillis() {
        return new TimeFormat(timeZone, true, withTimeZone);
    }

    /** Returns this format that writes the zone offset. */
    public TimeFormat withTimeZone() {
        return new TimeFormat(timeZone, withMillis, true);
    }

    /**
     * Formats the time; without {@link #withMillis()} milliseconds are written only when not zero.
     */
    public String format(Date time) {
        boolean millis = withMillis || time.getTime() % 1000 != 0;
        return formatter("yyyyMMdd-HHmmss" + (millis ? ".SSS" : "") + (withTimeZone ? "Z" : "")).format(time);
    }

    public String formatDateTimeWithoutTimeZone(Date time) {
        return new TimeFormat(timeZone, withMillis, false).format(time);
    }

    public Date parseDateTime(String value) {
        return parse(value);
    }

    /**
     * Parses a time in one of the accepted forms.
     *
     * @throws InvalidFormatException when the value matches none of them
     */
    public Date parse(String value) {
        if (value == null)
            throw new InvalidFormatException("Cannot parse null time");
        String s = value.trim();
        if (s.matches("-?\\d{9,}"))
            return new Date(Long.parseLong(s));
        s = s.replace('T', '-').replace(' ', '-').replace(":", "");
        if (s.matches("\\d{4}-\\d{2}-\\d{2}.*"))
            s = s.substring(0, 4) + s.substring(5, 7) + s.substring(8);
        if (s.endsWith("Z"))
            s = s.substring(0, s.length() - 1) + "+0000";
        String[] patterns = {"yyyyMMdd-HHmmss.SSSZ", "yyyyMMdd-HHmmssZ", "yyyyMMdd-HHmmss.SSS", "yyyyMMdd-HHmmss",
            "yyyyMMdd-HHmmZ", "yyyyMMdd-HHmm", "yyyyMMddZ", "yyyyMMdd"};
        for (String pattern : patterns) {
            ParsePosition pos = new ParsePosition(0);
            SimpleDateFormat f = formatter(pattern);
            f.setLenient(false);
            Date date = f.parse(s, pos);
            if (date != null && pos.getIndex() == s.length())
                return date;
        }
        throw new InvalidFormatException("Cannot parse time: " + value);
    }

    private SimpleDateFormat formatter(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(timeZone);
        return f;
    }
}
