/*
 * Chart-level flags that pattern painting and price fitting read when extending lines and fitting
 * prices.
 */
package com.fenvetro.toschart.patterns.mixins;

public interface PatternsChartStateOwner {

    boolean arePatternsSupported();

    boolean isFitPatterns();

    boolean isFitPredictedRange();

    boolean isTradingHoursOnly();

}
