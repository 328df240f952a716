/*
 * Lets an undecorated window be moved by dragging its title area and resized by dragging a thin
 * band along its edges. mouseMoved works out which edge or corner the pointer is over and sets the
 * matching cursor. mousePressed records the press point and starts a resize when a direction is
 * set. Otherwise it remembers whether the press hit the move area. mouseDragged then moves the
 * window, or resizes it within its minimum and maximum size, and mouseReleased ends both modes.
 */
package com.fenvetro.toschart.widgets.window;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * A {@link MouseAdapter} to control a Swing window resizing by mouse dragging.
 */
@SuppressWarnings("RawTypeCanBeGeneric")
final class ComponentResizingMouseAdapter<T extends Component & Resizable> extends MouseAdapter {
    /**
     * Edge or corner under the pointer; NONE means outside the border band, so a press starts no
     * resize.
     */
    private enum ResizeDirection {NONE, NORTH, NORTH_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST, NORTH_WEST}

    private final T window;
    /**
     * Set by mouseMoved and read on press and drag; Swing sends mouseDragged instead of mouseMoved
     * while a button is held, so it stays fixed during a drag.
     */
    private        ResizeDirection resizeDir = ResizeDirection.NONE;

    /**
     * Pointer position in window coordinates at the press. During a resize it advances only when
     * the right or bottom edge moves; when the top or left edge moves, the window origin follows
     * the pointer.
     */
    private int lastX;
    private int lastY;
    /**
     * True from a left press inside the border band until any release.
     */
    private boolean resizeStarted;
    private boolean overTopPanel;

    public ComponentResizingMouseAdapter(final T window) {
        this.window = window;
    }

    /**
     * Converts from whichever child component got the event into window coordinates, so the border
     * tests, the move-area test and the drag deltas share one frame.
     */
    private Point getMousePoint(final MouseEvent e) {
        return SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), window);
    }

    @Override
    public void mouseDragged(final MouseEvent e) {
        final Point p = getMousePoint(e);

        // Positive when the pointer moved left or up since lastX/lastY.
        int diffX = lastX - p.x;
        int diffY = lastY - p.y;
        int newX = window.getX();
        int newY = window.getY();
        int newW = window.getWidth();
        int newH = window.getHeight();

        final Dimension minSize = window.getMinimumSize();
        final Dimension maxSize = window.getMaximumSize();

        // Moving: lastX/lastY are not updated because the pointer keeps its offset inside the
        // moving window. For example, grabbing at (100,10) and dragging to (130,12) moves the
        // window by (30,2).
        if (!resizeStarted) {
            if (!overTopPanel) {
                return;
            }

            if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK) {
                return;
            }

            newX -= diffX;
            newY -= diffY;

            window.setLocation(newX, newY);
            return;
        }

        if (!window.isResizable()) {
            return;
        }

        final int oldH = window.getHeight();
        final int oldW = window.getWidth();

        switch (resizeDir) {
            case NONE:
                return;

            // Top edge: the height oldH+diffY is clamped and y moves by the opposite amount, so
            // the bottom edge stays put.
            case NORTH:
                diffY = correctDeltaY(diffY, oldH, minSize, maxSize);

                newY -= diffY;
                newH += diffY;
                break;
            case NORTH_EAST:
                diffY = correctDeltaY(diffY, oldH, minSize, maxSize);
                diffX = correctDeltaX(diffX, oldW, minSize, maxSize);

                lastX -= diffX;

                newY -= diffY;
                newW -= diffX;
                newH += diffY;
                break;
            // Right edge: the width oldW-diffX is clamped and lastX advances by the applied
            // change. For example, oldW 300, lastX 298 and pointer at 350 give diffX -52, width
            // 352 and lastX 350.
            case EAST:
                diffX = correctDeltaX(diffX, oldW, minSize, maxSize);

                lastX -= diffX;

                newW -= diffX;
                break;
            case SOUTH_EAST:
                diffX = correctDeltaX(diffX, oldW, minSize, maxSize);
                diffY = -correctDeltaY(-diffY, oldH, minSize, maxSize);

                lastX -= diffX;
                lastY -= diffY;

                newW -= diffX;
                newH -= diffY;
                break;
            case SOUTH:
                // Bottom and left edges negate the delta before and after the clamp, so the same
                // helpers serve growth in the opposite direction.
                diffY = -correctDeltaY(-diffY, oldH, minSize, maxSize);

                lastY -= diffY;
                newH -= diffY;
                break;
            case SOUTH_WEST:
                diffY = -correctDeltaY(-diffY, oldH, minSize, maxSize);
                diffX = -correctDeltaX(-diffX, oldW, minSize, maxSize);

                lastY -= diffY;

                newX -= diffX;
                newW += diffX;
                newH -= diffY;
                break;
            case WEST:
                diffX = -correctDeltaX(-diffX, oldW, minSize, maxSize);

                newX -= diffX;
                newW += diffX;
                break;
            case NORTH_WEST:
                diffX = -correctDeltaX(-diffX, oldW, minSize, maxSize);
                diffY = correctDeltaY(diffY, oldH, minSize, maxSize);

                newX -= diffX;
                newY -= diffY;
                newW += diffX;
                newH += diffY;
                break;
        }
        window.setBounds(newX, newY, newW, newH);
    }

    /**
     * Clamps a height change so oldH plus the result stays within the minimum and maximum heights.
     * For example, oldH 200, min 100 and diffY -150 give -100.
     */
    private static int correctDeltaY(final int diffY, final int oldH,
                                     final Dimension minSize, final Dimension maxSize) {

        int deltaY = diffY;
        if (oldH + diffY < minSize.height) {
            deltaY = -(oldH - minSize.height);
        } else if (oldH + diffY > maxSize.height) {
            deltaY = (maxSize.height - oldH);
        }
        return deltaY;
    }

    /**
     * Clamps a width change, with the opposite sign, so oldW minus the result stays within the
     * minimum and maximum widths. For example, oldW 300, min 150 and diffX 200 give 150.
     */
    private static int correctDeltaX(final int diffX, final int oldW,
                                     final Dimension minSize, final Dimension maxSize) {

        int deltaX = diffX;
        if (oldW - diffX < minSize.width) {
            deltaX = oldW - minSize.width;
        } else if (oldW - diffX > maxSize.width) {
            deltaX = -(maxSize.width - oldW);
        }
        return deltaX;
    }

    /**
     * Only a left press starts a move or a resize; a resize wins over a move because mouseDragged
     * checks resizeStarted first.
     */
    @Override
    public void mousePressed(final MouseEvent e) {
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK) {
            return;
        }

        final Point p = getMousePoint(e);
        overTopPanel = window.isOverMoveArea(p);

        lastX = p.x;
        lastY = p.y;

        if (resizeDir != ResizeDirection.NONE) {
            resizeStarted = true;
            e.consume();
        }
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
        resizeStarted = false;
        overTopPanel = false;
    }

    /**
     * Tests the left and right bands first, splitting them into corners by y, then the top and
     * bottom bands. With width 400, height 300 and band 5, the point (2,150) is WEST and (398,1)
     * is NORTH_EAST.
     */
    @Override
    public void mouseMoved(final MouseEvent e) {
        if (!window.isResizable()) {
            resizeDir = ResizeDirection.NONE;
            return;
        }

        final Point p = getMousePoint(e);
        final int amount = window.getResizeAreaWidth();

        if (p.x <= amount) {
            if (p.y < amount) {
                resizeDir = ResizeDirection.NORTH_WEST;
            } else if (p.y > window.getHeight() - amount) {
                resizeDir = ResizeDirection.SOUTH_WEST;
            } else {
                resizeDir = ResizeDirection.WEST;
            }
        } else if (p.x >= window.getWidth() - amount) {
            if (p.y < amount) {
                resizeDir = ResizeDirection.NORTH_EAST;
            } else if (p.y > window.getHeight() - amount) {
                resizeDir = ResizeDirection.SOUTH_EAST;
            } else {
                resizeDir = ResizeDirection.EAST;
            }
        } else if (p.y <= amount) {
            if (p.x < amount) {
                resizeDir = ResizeDirection.NORTH_WEST;
            } else if (p.x > window.getWidth() - amount) {
                resizeDir = ResizeDirection.NORTH_EAST;
            } else {
                resizeDir = ResizeDirection.NORTH;
            }
        } else if (p.y >= window.getHeight() - amount) {
            if (p.x < amount) {
                resizeDir = ResizeDirection.SOUTH_WEST;
            } else if (p.x > window.getWidth() - amount) {
                resizeDir = ResizeDirection.SOUTH_EAST;
            } else {
                resizeDir = ResizeDirection.SOUTH;
            }
        } else {
            resizeDir = ResizeDirection.NONE;
        }
        updateCursor();
    }

    /**
     * Maps the direction to the matching predefined AWT resize cursor, or to the default cursor
     * for NONE.
     */
    private void updateCursor() {
        Cursor cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

        switch (resizeDir) {
            case NONE:
                break;
            case NORTH:
                cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
                break;
            case NORTH_EAST:
                cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
                break;
            case EAST:
                cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
                break;
            case SOUTH_EAST:
                cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
                break;
            case SOUTH:
                cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
                break;
            case SOUTH_WEST:
                cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
                break;
            case WEST:
                cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
                break;
            case NORTH_WEST:
                cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
                break;
        }
        window.setCursor(cursor);
    }

    /**
     * While a resize is in progress, the direction and cursor survive the pointer leaving;
     * otherwise both reset.
     */
    @Override
    public void mouseExited(final MouseEvent e) {
        if (resizeStarted) {
            return;
        }
        resizeDir = ResizeDirection.NONE;
        window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}
