/*
 * Callback receiving the old and new indicator when one replaces another.
 */
package com.fenvetro.toschart.core;

public interface IndicatorReplacementListener {
    void onReplacement(Indicator oldIndicator, Indicator newIndicator);
}
