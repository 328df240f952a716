/*
 * Fills a polygon in a fixed colour and hit-tests points against the polygon's bounding rectangle.
 */
package com.fenvetro.toschart.thinkscript.painter.order;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

class PolygonShape implements OrderShape {

    private final Color color;
    private final Polygon polygon;
    private final Rectangle polygonBounds;

    public PolygonShape(Color color, Polygon polygon) {
        this.color = color;
        this.polygon = polygon;
        this.polygonBounds = polygon.getBounds();
    }

    @Override
    public void paint(Graphics2D g2) {
        g2 = (Graphics2D) g2.create();
        g2.setColor(color);
        g2.fillPolygon(polygon);
        g2.dispose();
    }

    @Override
    public boolean contains(Point2D point) {
        // Tests the cached bounds, not the exact outline, so a point in a corner of the box
        // outside a triangle still counts as over it.
        return polygonBounds.contains(point);
    }

}
