/*
 * Splits time into fixed runs of days that begin on a given weekday, converting between epoch
 * millis and calendar dates in the FRED time zone so period start, membership test and X-axis time
 * agree.
 */
package com.fenvetro.toschart.fred.dataprovider.separation;

import com.fenvetro.toschart.fred.ui.chart.model.FredTimeUtils;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of weekly data separation strategy.
 */
class WeeklySeparationStrategy implements SeparationStrategy {
  public static final int WEEK_DURATION = 7;
  public static final int BI_WEEK_DURATION = 14;

  private final DayOfWeek startDay;
  private final int daysDuration;

  /**
   * Constructs weekly separation strategy
   *
   * @param startDay     day to start new period
   * @param daysDuration count of days in single period
   */
  public WeeklySeparationStrategy(DayOfWeek startDay, int daysDuration) {
    this.startDay = startDay;
    this.daysDuration = daysDuration;
  }

  @Override
  public LocalDate getPeriodStart(long time) {
    final LocalDate date = Instant.ofEpochMilli(time).
        atZone(FredTimeUtils.FRED_TIME_ZONE_ID).
        toLocalDate();

    // A date already on the start day opens its own period; previous() alone would step back a
    // full week.
    if (date.getDayOfWeek() == startDay) {
      return date;
    } else {
      return date.with(TemporalAdjusters.previous(startDay));
    }
  }

  @Override
  public boolean belongToPeriod(long time, LocalDate periodStart) {
    final LocalDate timeToCheck = Instant.ofEpochMilli(time).
        atZone(FredTimeUtils.FRED_TIME_ZONE_ID).
        toLocalDate();

    // Days are counted between calendar dates, so any time of day counts; with 14 days and a
    // Tuesday start, the Monday 13 days later is inside and the next Tuesday is not.
    final long interval = ChronoUnit.DAYS.between(periodStart, timeToCheck);
    return (interval >= 0) && (interval < daysDuration);
  }

  @Override
  public long getXAxisTime(@NotNull LocalDate periodStart) {
    // The period is plotted at its last day, e.g. a Monday start with 7 days gives Sunday
    // midnight.
    final LocalDate periodEnd = periodStart.plusDays(daysDuration - 1);
    return periodEnd.atStartOfDay(FredTimeUtils.FRED_TIME_ZONE_ID).toInstant().toEpochMilli();
  }
}
