package com.fenvetro.toschart.zooming.mixin;

import java.awt.geom.Point2D;

/**
 * The most basic implementation of the {@link DragModel} intended to use in a single chart.
 *
 */
public class MutableDragModel implements DragModel {

    /**
     * The point, from which the drag starts.
     */
    private Point2D fromPoint;

    /**
     * The point, to which the mouse has been dragged
     */
    private Point2D toPoint;

    /**
     * Gets the point, from which the drag starts. Specified in screen coordinates.
     *
     * @return the point, from which the drag starts
     */
    @Override
    public Point2D getFromPoint() {
        return fromPoint;
    }

    /**
     * Sets the point, from which the drag is started. Assigns {@link #toPoint} to it, since the starting point is an
     * endpoint by default.
     * Setting the null, one may indicate that the event processing loop is over.
     *
     * @param fromPoint the point, from which the drag starts
     */
    public void setFromPoint(Point2D fromPoint) {
        // Passing null clears both points. ZoomingPainter checks only the start point, so it never
        // reads a null end point through this path.
        this.toPoint = fromPoint;
        this.fromPoint = fromPoint;
    }

    @Override
    public Point2D getToPoint() {
        return toPoint;
    }

    /**
     * Called on each drag event; the start point is left unchanged.
     */
    public void setToPoint(Point2D toPoint) {
        this.toPoint = toPoint;
    }
}
