/*
 * Callbacks that ChartThinkScriptCalculator runs around each calculateAll.
 */
package com.fenvetro.toschart.core.thinkscript;

public interface ThinkScriptCalculatorListener {
    void beforeCalculation();

    void afterCalculation();
}
