package com.fenvetro.toschart.fred.dataprovider.separation;

import java.time.LocalDate;

import org.jetbrains.annotations.NotNull;

/**
 * Separation strategy is a way to calculate period start and check if day belongs to the period.
 * Separation can be made by monthly, weekly or biweekly basis.
 */
public interface SeparationStrategy {

  /**
   * Gets start of period which includes the specified day.
   *
   * @param day specified day as time millis
   * @return start of the period as date
   */
  LocalDate getPeriodStart(long day);

  /**
   * Checks if day belongs to specified period.
   *
   * @param day   specified day as time millis
   * @param start start date of the period
   * @return true if day belongs to the period
   */
  boolean belongToPeriod(long day, @NotNull LocalDate start);

  /**
   * Returns point of time on X axis which represents specified period.
   *
   * @param periodStart start date of the period
   * @return value of X axis in time millis
   */
  long getXAxisTime(@NotNull LocalDate periodStart);
}
