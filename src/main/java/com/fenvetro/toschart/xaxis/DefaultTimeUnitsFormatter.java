/*
 * Turns epoch-millisecond timestamps into axis labels for each time unit. It uses SimpleDateFormat
 * instances that are built once from the ChartDateTimePatterns constants, and each instance is
 * fixed to the time zone the supplier returns during construction. Minute and hour labels share a
 * single formatter.
 */
package com.fenvetro.toschart.xaxis;

import com.fenvetro.toschart.facade.ChartDateTimePatterns;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.function.Supplier;

/* Minutes and hours share the same format. */
public class DefaultTimeUnitsFormatter implements TimeUnitsFormatter {
    private final SimpleDateFormat yearFormatter;
    private final SimpleDateFormat monthFormatter;
    private final SimpleDateFormat dayFormatter;
    private final SimpleDateFormat hourFormatter;
    private final SimpleDateFormat minFormatter;

    public DefaultTimeUnitsFormatter(Supplier<TimeZone> timeZoneProvider) {
        yearFormatter = createFormat(timeZoneProvider, ChartDateTimePatterns.FULL_YEAR);
        monthFormatter = createFormat(timeZoneProvider, ChartDateTimePatterns.FULL_MONTH);
        dayFormatter = createFormat(timeZoneProvider, ChartDateTimePatterns.MONTH_DAY);
        hourFormatter = createFormat(timeZoneProvider, ChartDateTimePatterns.HOUR_MINUTES);
        // Same object, so minute and hour labels always come out identical.
        minFormatter = hourFormatter;
    }

    private static SimpleDateFormat createFormat(Supplier<TimeZone> timeZoneProvider, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        // The supplier is read only here, so a later change to the zone it returns does not reach
        // this formatter.
        dateFormat.setTimeZone(timeZoneProvider.get());
        return dateFormat;
    }

    @Override
    public String formatMinutes(long time) {
        // DateFormat.format(Object) accepts the long as a Number and treats it as epoch
        // milliseconds.
        return minFormatter.format(time);
    }

    @Override
    public String formatHours(long time) {
        return hourFormatter.format(time);
    }

    @Override
    public String formatDays(long time) {
        return dayFormatter.format(time);
    }

    @Override
    public String formatMonths(long time) {
        return monthFormatter.format(time);
    }

    @Override
    public String formatYears(long time) {
        return yearFormatter.format(time);
    }
}
