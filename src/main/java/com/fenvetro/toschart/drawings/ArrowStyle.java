/*
 * Holds the mutable look of an arrow drawing, starting as an upward, medium arrow in the drawing
 * color. copy makes a separate style, and equals and hashCode compare all three fields, treating a
 * null color as a value of its own.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.thinkscript.data.CustomColor;

/**
 * Look of an arrow drawing: the way it points, its size and its color. A bean, so saved charts
 * keep it property by property.
 */
public class ArrowStyle {

    private ArrowDrawing.Direction direction = ArrowDrawing.Direction.UP;
    private Arrow.Size size = Arrow.Size.MEDIUM;
    private CustomColor color = CustomColor.DRAWING_COLOR;

    public ArrowDrawing.Direction getDirection() {
        return direction;
    }

    public void setDirection(ArrowDrawing.Direction direction) {
        this.direction = direction;
    }

    public Arrow.Size getSize() {
        return size;
    }

    public void setSize(Arrow.Size size) {
        this.size = size;
    }

    public CustomColor getColor() {
        return color;
    }

    public void setColor(CustomColor color) {
        this.color = color;
    }

    /**
     * A copy with its own color instance.
     */
    public ArrowStyle copy() {
        ArrowStyle copy = new ArrowStyle();
        copy.direction = direction;
        copy.size = size;
        // Direction and size are copied as references, since equals compares them by identity. The
        // color gets a new instance built from this one, and a null color stays null.
        copy.color = color == null ? null : new CustomColor(color);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ArrowStyle that = (ArrowStyle) o;
        return direction == that.direction && size == that.size
                && (color != null ? color.equals(that.color) : that.color == null);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal styles get equal hashes. A null field counts as
        // 0.
        int result = direction != null ? direction.hashCode() : 0;
        result = 31 * result + (size != null ? size.hashCode() : 0);
        return 31 * result + (color != null ? color.hashCode() : 0);
    }
}
