/*
 * Immutable value for a label placed at a numeric level on the chart: the level, the text, the
 * above flag and the color. The constructor stores each argument unchanged, with no checks, and
 * each getter returns its field.
 */
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.regular.model.ChartColor;

public class ChartValueLabel {

    private final double level;
    private final String text;
    private final boolean above;
    private final ChartColor color;

    public ChartValueLabel(double level, String text, boolean above,
                           ChartColor color) {
        this.level = level;
        this.text = text;
        this.above = above;
        this.color = color;
    }

    public double getLevel() {
        return level;
    }

    public String getText() {
        return text;
    }

    public boolean isAbove() {
        return above;
    }

    public ChartColor getColor() {
        return color;
    }
}
