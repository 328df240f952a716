/*
 * Display flags for seasonality: percentage scaling, high/low fitting, month background bands and
 * earnings highlighting.
 */
package com.fenvetro.toschart.seasonality.model;

public interface SeasonalityMixinModel {

    boolean isPercentageMode();

    boolean isFitHighLow();

    boolean isBackgroundColorEnabled();

    boolean isEarningHighlightEnabled();
}
