/*
 * Static predicates over mouse events for the editor parts. Each checks the event id, and the
 * left-button variants also require GuiUtils to report a left-button event. find returns the first
 * clickable under a point, in the collection's iteration order.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.tos.thinkscript.gui.GuiUtils;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Optional;

final class MouseUtils {
    private MouseUtils() {
    }

    /**
     * Returns empty for an empty collection or when nothing is under the point. When clickables
     * overlap, the one iterated first wins.
     */
    static <T extends Clickable> Optional<T> find(Collection<T> clickables, Point p, Converters converters) {
        for (T clickable : clickables) {
            if (clickable.isMouseOver(p, converters)) {
                return Optional.of(clickable);
            }
        }

        return Optional.empty();
    }

    static boolean isLeftButtonDragged(MouseEvent event) {
        return isLeftButtonType(event, MouseEvent.MOUSE_DRAGGED);
    }

    static boolean isLeftButtonPressed(MouseEvent event) {
        return isLeftButtonType(event, MouseEvent.MOUSE_PRESSED);
    }

    /**
     * Matches a press of any button, unlike isLeftButtonPressed.
     */
    static boolean isButtonPressed(MouseEvent event) {
        return event.getID() == MouseEvent.MOUSE_PRESSED;
    }

    static boolean isLeftButtonReleased(MouseEvent event) {
        return isLeftButtonType(event, MouseEvent.MOUSE_RELEASED);
    }

    static boolean isLeftButtonClicked(MouseEvent event) {
        return isLeftButtonType(event, MouseEvent.MOUSE_CLICKED);
    }

    static boolean isMouseMoved(MouseEvent event) {
        return event.getID() == MouseEvent.MOUSE_MOVED;
    }

    static boolean isExited(MouseEvent event) {
        return event.getID() == MouseEvent.MOUSE_EXITED;
    }

    private static boolean isLeftButtonType(MouseEvent event, int id) {
        return event.getID() == id && GuiUtils.isLeftButtonEvent(event);
    }

    /**
     * Takes a raw event id rather than an event. Entering, exiting and moving count as movement,
     * but dragging does not.
     */
    static boolean isMouseMovement(int eventId) {
        return eventId == MouseEvent.MOUSE_ENTERED || eventId == MouseEvent.MOUSE_EXITED || eventId == MouseEvent.MOUSE_MOVED;
    }
}
