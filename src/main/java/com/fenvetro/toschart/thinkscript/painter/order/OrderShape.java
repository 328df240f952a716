/*
 * A drawn order element that can paint itself and hit-test a point.
 */
package com.fenvetro.toschart.thinkscript.painter.order;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

interface OrderShape {

    void paint(Graphics2D g2);

    boolean contains(Point2D point);

}
