/*
 * Gathers a rectangle's two corner points and fill color, along with the name the base builder
 * keeps, and builds a RectangleData from them. A builder starts either from two non-null corners
 * with the default fill color or from an existing RectangleData whose corners and color it copies.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingColor;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.RectangleData;

import java.util.Objects;

public class RectangleBuilder extends DrawingBuilder<RectangleBuilder> {
    private DrawingPoint topLeft;
    private DrawingPoint downRight;
    private DrawingColor color = DrawingColor.createDefaultFillColor();

    /**
     * Null corners fail here with NullPointerException; the with setters skip that check.
     */
    public RectangleBuilder(final DrawingPoint topLeft, final DrawingPoint downRight) {
        this.topLeft = Objects.requireNonNull(topLeft);
        this.downRight = Objects.requireNonNull(downRight);
    }

    public RectangleBuilder(final RectangleData src) {
        super(src);
        this.topLeft = src.getTopLeft();
        this.downRight = src.getDownRight();
        this.color = src.getColor();
    }

    public RectangleBuilder withTopLeft(final DrawingPoint topLeft) {
        this.topLeft = topLeft;
        return this;
    }

    public RectangleBuilder withDownRight(final DrawingPoint downRight) {
        this.downRight = downRight;
        return this;
    }

    public RectangleBuilder withColor(final DrawingColor color) {
        this.color = color;
        return this;
    }

    @Override
    public RectangleData build() {
        // Both corners are DrawingPoint, so argument order is the only guard against swapping
        // them.
        return new RectangleData(getName(), topLeft, downRight, color);
    }
}
