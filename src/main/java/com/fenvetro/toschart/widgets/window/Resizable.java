package com.fenvetro.toschart.widgets.window;

import java.awt.Point;

/**
 * Contract for undecorated window that can be resized.
 */
interface Resizable {
    boolean isResizable();

    /**
     * Checks if certain point is located over the title area.
     */
    boolean isOverMoveArea(Point point);

    /**
     * Pixel thickness of the edge band that starts a resize.
     */
    int getResizeAreaWidth();
}
