package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.ArrowData;
import com.fenvetro.toschart.drawings.model.DrawingColor;
import com.fenvetro.toschart.drawings.model.DrawingPoint;

import java.util.Objects;

/**
 * Builder for ArrowData: one anchor point plus color, direction and size.
 */
public class ArrowBuilder extends DrawingBuilder<ArrowBuilder> {
    private DrawingPoint point;
    /**
     * The arrow holds a bare color instead of a DrawingCurve. Defaults are the default line color,
     * direction RIGHT and size MEDIUM.
     */
    private DrawingColor color = DrawingColor.createDefaultLineColor();
    private ArrowData.Direction direction = ArrowData.Direction.RIGHT;
    private ArrowData.Size size = ArrowData.Size.MEDIUM;

    /**
     * Create builder for non-null point
     *
     * @param point drawing point
     */
    public ArrowBuilder(DrawingPoint point) {
        // A null point fails here with NullPointerException.
        this.point = Objects.requireNonNull(point);
    }

    /**
     * Copy all properties from drawingData
     *
     * @param drawingData drawing data params
     */
    public ArrowBuilder(ArrowData drawingData) {
        // Name comes from the base constructor; point, color, direction and size replace the
        // defaults.
        super(drawingData);
        point = drawingData.getPoint();
        color = drawingData.getColor();
        direction = drawingData.getDirection();
        size = drawingData.getSize();
    }

    /**
     * Set point
     *
     * @param point point param
     */
    public ArrowBuilder withPoint(DrawingPoint point) {
        this.point = point;
        return this;
    }

    /**
     * Set arrow color
     *
     * @param color arrow color
     */
    public ArrowBuilder withColor(DrawingColor color) {
        this.color = color;
        return this;
    }

    /**
     * Set arrow direction
     *
     * @param direction arrow direction
     */
    public ArrowBuilder withDirection(ArrowData.Direction direction) {
        this.direction = direction;
        return this;
    }

    /**
     * Set arrow size
     *
     * @param size arrow size
     */
    public ArrowBuilder withSize(ArrowData.Size size) {
        this.size = size;
        return this;
    }

    /**
     * Build and return ArrowData instance
     *
     * @return ArrowData instance
     */
    public ArrowData build() {
        return new ArrowData(getName(), point, color, direction, size);
    }
}
