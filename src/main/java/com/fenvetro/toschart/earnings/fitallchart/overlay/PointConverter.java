/*
 * Maps points between a fixed ancestor and any component inside it using
 * SwingUtilities.convertPoint. The from-ancestor method has the (Point, Container) to Point shape
 * that FitAllOverlay takes as its converter.
 */
package com.fenvetro.toschart.earnings.fitallchart.overlay;

import java.awt.Container;
import java.awt.Point;

import javax.swing.SwingUtilities;

public class PointConverter {
    private final Container ancestor;

    public PointConverter(Container ancestor) {
        this.ancestor = ancestor;
    }

    public Point convertToAncestorCoordinate(Point point, Container container){
        return SwingUtilities.convertPoint(container, point, ancestor);
    }

    public Point convertFromAncestorCoordinate(Point point, Container container){
        return SwingUtilities.convertPoint(ancestor, point, container);
    }
}
