/*
 * Mutable holder pairing a label value and fill color with the rectangle it is drawn in; overlap
 * removal replaces the rectangle, and callers may also change it in place.
 */
package com.fenvetro.toschart.facade.painters.painter;

import java.awt.Color;
import java.awt.Rectangle;

public class Bubble<V> {

    private final V value;
    private final Color color;
    private Rectangle rect;

    public Bubble(Rectangle rect, V value, Color color) {
        this.rect = rect;
        this.value = value;
        this.color = color;
    }

    public Rectangle getRect() {
        return rect;
    }

    public void setRect(Rectangle rect) {
        this.rect = rect;
    }

    public V getValue() {
        return value;
    }

    public Color getColor() {
        return color;
    }
}
