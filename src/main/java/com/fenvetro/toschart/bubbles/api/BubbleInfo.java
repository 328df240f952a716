/*
 * Holds a bubble's text, color and double location, all fixed once it is constructed.
 */
package com.fenvetro.toschart.bubbles.api;

public class BubbleInfo<C> {
    private final String text;
    private final C color;
    private final double location;

    public BubbleInfo(String text, C color, double location) {
        this.text = text;
        this.color = color;
        this.location = location;
    }

    public String getText() {
        return text;
    }

    public C getColor() {
        return color;
    }

    public double getLocation() {
        return location;
    }

}
