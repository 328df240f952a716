/*
 * Immutable rectangle drawing built from two corner points and a color, each of which must be
 * non-null. The right time bound is the later corner time. toBuilder passes this instance to
 * RectangleBuilder for edited copies.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.RectangleBuilder;

import java.util.Objects;

public class RectangleData extends DrawingData {

    private static final long serialVersionUID = 1L;

    private final DrawingColor color;
    private final DrawingPoint topLeft;
    private final DrawingPoint downRight;

    public RectangleData(String name, DrawingPoint topLeft, DrawingPoint downRight, DrawingColor color) {
        super(name);
        this.topLeft = Objects.requireNonNull(topLeft);
        this.downRight = Objects.requireNonNull(downRight);
        this.color = Objects.requireNonNull(color);
    }

    public DrawingPoint getTopLeft() {
        return topLeft;
    }

    public DrawingPoint getDownRight() {
        return downRight;
    }

    public DrawingColor getColor() {
        return color;
    }

    @Override
    public long getRightTimeBound() {
        // The corners may be placed in either time order; topLeft at 900 and downRight at 400 give
        // 900.
        return Long.max(topLeft.getTime(), downRight.getTime());
    }

    @Override
    public RectangleBuilder toBuilder() {
        return new RectangleBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base class check runs first, so differing base fields fail before color and corners
        // are compared.
        if (!super.equals(o)) return false;

        RectangleData that = (RectangleData) o;

        if (!color.equals(that.color)) return false;
        if (!topLeft.equals(that.topLeft)) return false;
        return downRight.equals(that.downRight);
    }

    @Override
    public int hashCode() {
        // Starts from the base hash and mixes in the three fields that equals checks, so equal
        // rectangles always get equal hashes.
        int result = super.hashCode();
        result = 31 * result + color.hashCode();
        result = 31 * result + topLeft.hashCode();
        result = 31 * result + downRight.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString() +
                "color=" + color +
                ", topLeft=" + topLeft +
                ", downRight=" + downRight;
    }
}
