/*
 * Checks whether the cursor lies in a rectangle, all edges inclusive; a null cursor never does.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import java.awt.Point;

class PointUtils {
    private PointUtils() {
    }

    static boolean isInsideRectangle(int top, int left, int bottom, int right,
                                     Point cursor) {
        if (cursor == null) {
            return false;
        }
        int x = cursor.x;
        int y = cursor.y;
        // For example, left 10 and right 20 accept both x 10 and x 20.
        return left <= x && x <= right && top <= y && y <= bottom;
    }
}
