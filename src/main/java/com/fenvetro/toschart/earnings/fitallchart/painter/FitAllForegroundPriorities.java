/*
 * Holds one foreground paint priority constant; the private constructor blocks instantiation.
 */
package com.fenvetro.toschart.earnings.fitallchart.painter;

public class FitAllForegroundPriorities {
    public static final int TIME_AND_QUARTER = 5000;

    private FitAllForegroundPriorities() {
    }
}
