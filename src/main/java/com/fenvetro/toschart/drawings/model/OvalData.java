/*
 * Immutable oval drawing defined by two corner points and a color, each of which must be non-null.
 * The oval reports the later corner time as its right time bound and supplies OvalBuilder for
 * edited copies.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.OvalBuilder;

import java.util.Objects;

public class OvalData extends DrawingData {

    private static final long serialVersionUID = 1L;

    private final DrawingColor color;
    private final DrawingPoint topLeft;
    private final DrawingPoint downRight;

    public OvalData(String name, DrawingPoint topLeft, DrawingPoint downRight, DrawingColor color) {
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
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base class equality must hold before color and corners are compared.
        if (!super.equals(o)) return false;

        OvalData ovalData = (OvalData) o;

        if (!color.equals(ovalData.color)) return false;
        if (!topLeft.equals(ovalData.topLeft)) return false;
        return downRight.equals(ovalData.downRight);
    }

    @Override
    public long getRightTimeBound() {
        // The corner names do not enforce an order in time, so the later one is taken; topLeft at
        // 500 and downRight at 300 give 500.
        return Long.max(topLeft.getTime(), downRight.getTime());
    }

    @Override
    public OvalBuilder toBuilder() {
        return new OvalBuilder(this);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, starting from the base hash, so equal ovals
        // share a hash.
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
