/*
 * Holds one background paint priority constant; the private constructor blocks instantiation.
 */
package com.fenvetro.toschart.earnings.fitallchart.painter;

public class FitAllBackgroundPriorities {
    public static final int TIME_AND_QUARTER = 1300;

    private FitAllBackgroundPriorities() {
    }
}
