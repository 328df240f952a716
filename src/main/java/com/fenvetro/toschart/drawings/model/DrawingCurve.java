/*
 * Holds an immutable curve style of a drawing: a color, a line style and a width. Two curves are
 * equal when all three match, and the data classes' equals and hashCode rely on this.
 */
package com.fenvetro.toschart.drawings.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Defines the curve property of the drawing: color, line style and width.
 */
public class DrawingCurve implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Line styles of a curve.
     */
    public enum LineStyle {
        SOLID,
        LONG_DASHED,
        SHORT_DASHED
    }

    private final DrawingColor color;
    private final LineStyle style;
    private final int width;

    public DrawingCurve(DrawingColor color, LineStyle style, int width) {
        // A null color or style fails here with a NullPointerException, so equals can call
        // color.equals without a check.
        this.color = Objects.requireNonNull(color);
        this.style = Objects.requireNonNull(style);
        // The width is stored as given, with no range check.
        this.width = width;
    }

    public DrawingColor getColor() {
        return color;
    }

    public LineStyle getStyle() {
        return style;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DrawingCurve that = (DrawingCurve) o;
        // The style is an enum constant, so == compares it exactly.
        return width == that.width && color.equals(that.color) && style == that.style;
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, style, width);
    }

    @Override
    public String toString() {
        return "DrawingCurve{color=" + color + ", style=" + style + ", width=" + width + "}";
    }
}
