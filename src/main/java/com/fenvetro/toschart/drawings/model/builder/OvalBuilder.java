/*
 * Collects an oval's two corner points and fill color, along with the name kept by the base
 * builder, and passes them to a new OvalData in build. A builder starts either from two corners
 * with the default fill color or from an existing OvalData whose corners and color it copies for
 * editing.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingColor;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.OvalData;

import java.util.Objects;

public class OvalBuilder extends DrawingBuilder<OvalBuilder> {
    private DrawingPoint topLeft;
    private DrawingPoint downRight;
    private DrawingColor color = DrawingColor.createDefaultFillColor();

    /**
     * Both corners are required and null-checked here; the with setters later accept any value,
     * including null, without checking.
     */
    public OvalBuilder(final DrawingPoint topLeft, final DrawingPoint downRight) {
        this.topLeft = Objects.requireNonNull(topLeft);
        this.downRight = Objects.requireNonNull(downRight);
    }

    public OvalBuilder(final OvalData src) {
        super(src);
        this.topLeft = src.getTopLeft();
        this.downRight = src.getDownRight();
        this.color = src.getColor();
    }

    public OvalBuilder withTopLeft(final DrawingPoint topLeft) {
        this.topLeft = topLeft;
        return this;
    }

    public OvalBuilder withDownRight(final DrawingPoint downRight) {
        this.downRight = downRight;
        return this;
    }

    public OvalBuilder withColor(final DrawingColor color) {
        this.color = color;
        return this;
    }

    @Override
    public OvalData build() {
        // topLeft and downRight share a type, so swapping them still compiles; keep the order the
        // OvalData constructor expects.
        return new OvalData(getName(), topLeft, downRight, color);
    }
}
