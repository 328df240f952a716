/*
 * Describes an arrow drawing by one anchor point, a color, a direction and a size. All four are
 * required non-null at construction and kept in final fields. Gson stores the enums as the short
 * codes on each constant, and the right time bound is simply the anchor's time.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.ArrowBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Settings of the Arrow drawing.
 */
public class ArrowData extends DrawingData {
    private static final long serialVersionUID = 1L;

    /**
     * Directions of arrow indicates upward, downward, rightward, leftward
     */
    public enum Direction {
        /**
         * Codes are scoped per enum, so L for LEFT does not clash with L for LARGE in Size;
         * changing a code changes what Gson writes and expects to read.
         */
        @SerializedName("L") LEFT,
        @SerializedName("R") RIGHT,
        @SerializedName("U") UP,
        @SerializedName("D") DOWN
    }

    /**
     * Sizes of the arrow.
     */
    public enum Size {
        @SerializedName("XS") EXTRA_SMALL,
        @SerializedName("S") SMALL,
        @SerializedName("M") MEDIUM,
        @SerializedName("L") LARGE,
        @SerializedName("XL") EXTRA_LARGE
    }

    /** Anchor point of the arrow */
    private final DrawingPoint point;

    /** Color of the arrow */
    private final DrawingColor color;

    /** Direction of arrow */
    @SerializedName("dir")
    private final Direction direction;

    /** Size of the arrow */
    private final Size size;

    public ArrowData(
        String name,
        DrawingPoint point,
        DrawingColor color,
        Direction direction,
        Size size)
    {
        // Each reference argument is null-checked, so a missing point, color, direction or size
        // throws NullPointerException.
        super(name);
        this.point = Objects.requireNonNull(point);
        this.color = Objects.requireNonNull(color);
        this.direction = Objects.requireNonNull(direction);
        this.size = Objects.requireNonNull(size);
    }

    public DrawingPoint getPoint() {
        return point;
    }

    public DrawingColor getColor() {
        return color;
    }

    public Direction getDirection() {
        return direction;
    }

    public Size getSize() {
        return size;
    }

    @Override
    public long getRightTimeBound() {
        // With a single point, the right edge is that point's time: an anchor at 1500 gives 1500.
        return point.getTime();
    }

    @Override
    public ArrowBuilder toBuilder() {
        return new ArrowBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison keeps subclasses unequal. Base class fields are compared first,
        // then the four arrow fields, which hashCode combines in the same way.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ArrowData arrowData = (ArrowData) o;

        if (!color.equals(arrowData.color)) return false;
        if (direction != arrowData.direction) return false;
        if (size != arrowData.size) return false;
        return point.equals(arrowData.point);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + color.hashCode();
        result = 31 * result + direction.hashCode();
        result = 31 * result + size.hashCode();
        result = 31 * result + point.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "color=" + color +
            ", direction=" + direction +
            ", size=" + size +
            ", point=" + point;
    }
}
