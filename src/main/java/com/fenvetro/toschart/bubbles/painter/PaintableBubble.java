/*
 * Immutable record of one bubble ready to draw: its text (possibly null), its background color and
 * its screen y coordinate, which is used for sorting and stacking.
 */
package com.fenvetro.toschart.bubbles.painter;

import java.awt.Color;

class PaintableBubble {
    private final String text;
    private final Color color;
    private final double location;

    public PaintableBubble(String text, Color color, double location) {
        this.text = text;
        this.color = color;
        this.location = location;
    }

    public String getText() {
        return text;
    }

    public Color getColor() {
        return color;
    }

    public double getLocation() {
        return location;
    }
}
