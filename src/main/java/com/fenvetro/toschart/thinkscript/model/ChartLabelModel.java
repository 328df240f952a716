/*
 * Immutable pairing of a label's text with its background color; both are stored as given, with no
 * null check.
 */
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.regular.model.ChartColor;

public class ChartLabelModel {

    private final String text;
    private final ChartColor backgroundColor;

    public ChartLabelModel(String text, ChartColor backgroundColor) {
        this.text = text;
        this.backgroundColor = backgroundColor;
    }

    public String getText() {
        return text;
    }

    public ChartColor getBackgroundColor() {
        return backgroundColor;
    }
}
