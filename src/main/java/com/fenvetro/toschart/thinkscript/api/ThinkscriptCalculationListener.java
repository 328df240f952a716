/*
 * Callback that receives the index range, minIndex to maxIndex, covered by a finished calculation.
 */
package com.fenvetro.toschart.thinkscript.api;

public interface ThinkscriptCalculationListener {
    void afterCalculation(int minIndex, int maxIndex);
}
