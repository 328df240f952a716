/*
 * Creates three hand cursors once, at class load, from the image bytes IconFactory returns for
 * each resource path; two of them share one image with different hotspots.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.tos.gui.util.IconFactory;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;

import org.jetbrains.annotations.NonNls;

@NonNls
public class CursorUtils {

    public static final Cursor OPEN_HAND_CURSOR = makeCursor(
        "icons/default/drag.png",
        new Point(11, 7));
    public static final Cursor DRAGGING_HAND_CURSOR = makeCursor(
        "icons/default/cursor_hand_dragging.png",
        new Point(8, 7));
    public static final Cursor DRAGGABLE_HAND_CURSOR = makeCursor(
        "icons/default/drag.png",
        new Point(16, 14));

    private CursorUtils() {
    }

    /**
     * The point is the hotspot within the image, and the file path doubles as the cursor's name.
     */
    private static Cursor makeCursor(String file, Point point) {
        return Toolkit.getDefaultToolkit().createCustomCursor(
            Toolkit.getDefaultToolkit().createImage(IconFactory.makeBytes(CursorUtils.class, file)), point, file);
    }
}
