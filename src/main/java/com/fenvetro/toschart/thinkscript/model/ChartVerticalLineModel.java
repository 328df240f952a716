/*
 * Immutable settings for a vertical line on the chart: its color, its text and the java.awt.Stroke
 * to draw it with. Nothing is checked, and the Stroke passed in is the same instance the getter
 * returns.
 */
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.Stroke;

public class ChartVerticalLineModel {

    private final ChartColor color;
    private final String text;
    private final Stroke stroke;

    public ChartVerticalLineModel(ChartColor color, String text, Stroke stroke) {
        this.color = color;
        this.text = text;
        this.stroke = stroke;
    }

    public ChartColor getColor() {
        return color;
    }

    public String getText() {
        return text;
    }

    public Stroke getStroke() {
        return stroke;
    }
}
