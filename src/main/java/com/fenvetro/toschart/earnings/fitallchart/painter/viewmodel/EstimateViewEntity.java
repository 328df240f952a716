/*
 * Holds the on-screen layout of one estimate source, namely its screen value point, the shape and
 * color of its value mark and an optional box rectangle, and tells whether a point hits the mark
 * or the box.
 */
package com.fenvetro.toschart.earnings.fitallchart.painter.viewmodel;

import com.fenvetro.toschart.earnings.fitallchart.model.EstimateDataSource;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;

public class EstimateViewEntity {
    private final EstimateDataSource source;
    private final Point screenValuePoint;
    private final Shape valueShape;
    private final Color valueColor;

    /**
     * May be null; isOverEntity then tests only the value shape.
     */
    private final Rectangle boxRectangle;

    public EstimateViewEntity(EstimateDataSource source, Point screenValuePoint, Shape valueShape,
                              Color valueColor, Rectangle boxRectangle) {
        this.source = source;
        this.screenValuePoint = screenValuePoint;
        this.valueShape = valueShape;
        this.valueColor = valueColor;
        this.boxRectangle = boxRectangle;
    }

    public EstimateDataSource getSource() {
        return source;
    }

    public Point getScreenValuePoint() {
        // Returns a copy, so callers cannot move the stored point; the shape and rectangle getters
        // hand out the stored objects.
        return new Point(screenValuePoint);
    }

    public Shape getValueShape() {
        return valueShape;
    }

    public Color getValueColor() {
        return valueColor;
    }

    public Rectangle getBoxRectangle() {
        return boxRectangle;
    }

    public boolean isOverEntity(Point2D point) {
        return valueShape.contains(point) || (boxRectangle != null && boxRectangle.contains(point));
    }
}
