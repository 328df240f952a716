package com.fenvetro.toschart.zooming.mixin;

import java.awt.geom.Point2D;

/**
 * Defines the interface to work with the points of the dragged area of the chart
 *
 */
public interface DragModel {

    /**
     * Gets the point, from which the drag starts. Specified in screen coordinates.
     *
     * @return the point, from which the drag starts
     */
    Point2D getFromPoint();

    /**
     * Gets the current end point, to which the mouse has been dragged. It may change or it may persist between the
     * zooming.
     *
     * @return end point
     */
    Point2D getToPoint();

}
