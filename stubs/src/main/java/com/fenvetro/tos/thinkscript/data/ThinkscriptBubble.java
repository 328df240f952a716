// Stand-in for the thinkScript engine's chart bubble of AddChartBubble.
package com.fenvetro.tos.thinkscript.data;

/**
 * A bubble with a text at a price, above or below it.
 */
public class ThinkscriptBubble {
    private final String text;
    private final double location;
    private final CustomColor color;
    private final boolean up;

    public ThinkscriptBubble(String text, double location, CustomColor color, boolean up) {
        this.text = text;
        this.location = location;
        this.color = color;
        this.up = up;
    }

    public String getText() {
        return text;
    }

    /** The price the bubble points at. */
    public double getLocation() {
        return location;
    }

    public CustomColor getColor() {
        return color;
    }

    public boolean isUp() {
        return up;
    }
}
