/*
 * Turns an epoch-millisecond timestamp into an axis label for each calendar unit, from minutes to
 * years.
 */
package com.fenvetro.toschart.xaxis;

public interface TimeUnitsFormatter {
    String formatMinutes(long time);
    String formatHours(long time);
    String formatDays(long time);
    String formatMonths(long time);
    String formatYears(long time);
}
