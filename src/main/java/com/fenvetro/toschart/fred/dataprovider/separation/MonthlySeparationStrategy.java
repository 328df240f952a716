package com.fenvetro.toschart.fred.dataprovider.separation;

import com.fenvetro.toschart.fred.ui.chart.model.FredTimeUtils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of monthly data separation strategy.
 */
class MonthlySeparationStrategy implements SeparationStrategy {
  public static final int MONTH_DURATION = 1;
  public static final int QUARTER_MONTHS_DURATION = 3;
  public static final int HALF_YEAR_MONTHS_DURATION = 6;
  public static final int YEAR_MONTHS_DURATION = 12;

  private final int monthsDuration;

  /**
   * Constructs monthly separation strategy.
   *
   * @param monthsDuration specifies count of months in one period
   */
  MonthlySeparationStrategy(int monthsDuration) {
    this.monthsDuration = monthsDuration;
  }

  @Override
  public LocalDate getPeriodStart(long time) {
    final LocalDate date = Instant.ofEpochMilli(time).
        atZone(FredTimeUtils.FRED_TIME_ZONE_ID).
        toLocalDate();

    final int monthNumber = date.getMonthValue();
    // Periods are aligned to January. For a quarterly strategy and August (month 8), the shift is
    // 7 % 3 = 1, so the period starts in July. A monthsDuration of zero throws
    // ArithmeticException.
    final int periodStartShift = (monthNumber - 1) % monthsDuration;
    final int periodStartMonth = monthNumber - periodStartShift;
    return LocalDate.of(date.getYear(), periodStartMonth, 1);
  }

  @Override
  public boolean belongToPeriod(long time, LocalDate periodStart) {
    final LocalDate timeToCheck = Instant.ofEpochMilli(time).
        atZone(FredTimeUtils.FRED_TIME_ZONE_ID).
        toLocalDate();

    // MONTHS.between counts only complete months, so any day in the last month of a period still
    // gives monthsDuration - 1.
    final long monthsInterval = ChronoUnit.MONTHS.between(periodStart, timeToCheck);
    final long daysInterval = ChronoUnit.DAYS.between(periodStart, timeToCheck);

    // The days check rejects dates less than a month before the period start,
    // for which the months interval is still zero.
    return (daysInterval >= 0) && (monthsInterval >= 0) && (monthsInterval < monthsDuration);
  }

  @Override
  public long getXAxisTime(@NotNull LocalDate periodStart) {
    // The X axis point is midnight, in the FRED zone, on the period's first day.
    return periodStart.atStartOfDay(FredTimeUtils.FRED_TIME_ZONE_ID).toInstant().toEpochMilli();
  }
}
