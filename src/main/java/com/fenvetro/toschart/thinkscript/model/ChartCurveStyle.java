/*
 * Line styles for drawing a plot curve, each tied to a fixed numeric id from 1 to 5 that getId
 * returns.
 */
package com.fenvetro.toschart.thinkscript.model;

public enum ChartCurveStyle {
    FIRM(1),
    LONG_DASH(2),
    MEDIUM_DASH(3),
    SHORT_DASH(4),
    POINTS(5);

    private final int id;

    ChartCurveStyle(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
