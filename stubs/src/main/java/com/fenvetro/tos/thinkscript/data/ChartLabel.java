// Stand-in for the thinkScript engine's chart label of AddLabel.
package com.fenvetro.tos.thinkscript.data;

/**
 * A text label with its colour.
 */
public class ChartLabel {
    private final String text;
    private final CustomColor color;

    public ChartLabel(String text, CustomColor color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public CustomColor getColor() {
        return color;
    }
}
