/*
 * Contract for drawing a drop-position marker in front of or behind one item, given that item's
 * bounds and its container's bounds.
 */
package com.fenvetro.toschart.regular.widgets.listeddatapanel;

import java.awt.Graphics;
import java.awt.Rectangle;

public interface DropLinePainter {

    void paintDropLineBeforeItem(Graphics g, Rectangle itemBounds, Rectangle parentBounds);

    void paintDropLineAfterItem(Graphics g, Rectangle itemBounds, Rectangle parentBounds);
}
