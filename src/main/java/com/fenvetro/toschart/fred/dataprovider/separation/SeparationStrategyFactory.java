/*
 * Maps each supported aggregation frequency to a strategy that groups observation times into
 * periods: weekly and biweekly frequencies become WeeklySeparationStrategy with a start day and a
 * 7 or 14 day length, and monthly through annual ones become MonthlySeparationStrategy with a
 * length of 1, 3, 6 or 12 months.
 */
package com.fenvetro.toschart.fred.dataprovider.separation;

import com.fenvetro.toschart.fred.model.AggregationFrequency;

import java.time.DayOfWeek;

import org.jetbrains.annotations.NotNull;

/**
 * Factory to create separation strategy objects.
 */
public class SeparationStrategyFactory {

  /**
   * Private so the class is used only through its static method.
   */
  private SeparationStrategyFactory() {
  }

  /**
   * Creates separation strategy for specified aggregation frequency
   *
   * @param aggregationFrequency aggregation frequency to create separation strategy
   * @return separation strategy for specified aggregation frequency
   */
  @NotNull
  public static SeparationStrategy createSeparationStrategy(
      @NotNull AggregationFrequency aggregationFrequency) {

    switch (aggregationFrequency) {
      // Each weekly case starts its period on the day after the named day, so the seven days end
      // on the named day; WEEKLY_SUNDAY runs Monday through Sunday, and the weekly strategy plots
      // the period on that last day.
      case WEEKLY_SUNDAY:
        return new WeeklySeparationStrategy(DayOfWeek.MONDAY, WeeklySeparationStrategy.WEEK_DURATION);
      case WEEKLY_MONDAY:
        return new WeeklySeparationStrategy(DayOfWeek.TUESDAY, WeeklySeparationStrategy.WEEK_DURATION);
      case WEEKLY_TUESDAY:
        return new WeeklySeparationStrategy(DayOfWeek.WEDNESDAY, WeeklySeparationStrategy.WEEK_DURATION);
      case WEEKLY_WEDNESDAY:
        return new WeeklySeparationStrategy(DayOfWeek.THURSDAY, WeeklySeparationStrategy.WEEK_DURATION);
      case WEEKLY_THURSDAY:
        return new WeeklySeparationStrategy(DayOfWeek.FRIDAY, WeeklySeparationStrategy.WEEK_DURATION);
      case WEEKLY_FRIDAY:
        return new WeeklySeparationStrategy(DayOfWeek.SATURDAY, WeeklySeparationStrategy.WEEK_DURATION);
      case WEEKLY_SATURDAY:
        return new WeeklySeparationStrategy(DayOfWeek.SUNDAY, WeeklySeparationStrategy.WEEK_DURATION);

      // Biweekly periods follow the same day-after rule over 14 days, e.g. BIWEEKLY_MONDAY spans a
      // Tuesday through the Monday thirteen days later.
      case BIWEEKLY_MONDAY:
        return new WeeklySeparationStrategy(DayOfWeek.TUESDAY, WeeklySeparationStrategy.BI_WEEK_DURATION);
      case BIWEEKLY_WEDNESDAY:
        return new WeeklySeparationStrategy(DayOfWeek.THURSDAY, WeeklySeparationStrategy.BI_WEEK_DURATION);

      case MONTHLY:
        return new MonthlySeparationStrategy(MonthlySeparationStrategy.MONTH_DURATION);
      case QUARTERLY:
        return new MonthlySeparationStrategy(MonthlySeparationStrategy.QUARTER_MONTHS_DURATION);
      case SEMIANNUAL:
        return new MonthlySeparationStrategy(MonthlySeparationStrategy.HALF_YEAR_MONTHS_DURATION);
      case ANNUAL:
        return new MonthlySeparationStrategy(MonthlySeparationStrategy.YEAR_MONTHS_DURATION);

      // Any other value, including AggregationFrequency.DEFAULT, is rejected here, so callers must
      // resolve a concrete frequency first.
      default:
        throw new IllegalStateException("Unsupported type of aggregation frequency");
    }
  }
}
