/*
 * Base for editor components that react to pattern updates and mouse input and can ask to be
 * redrawn. Subclasses receive pattern data through update and mouse events through process, and
 * report a cursor style. needRepaint notifies registered listeners with NEED_REPAINT. The
 * styles-aware paint is final and forwards to the four-argument paint, so subclasses draw without
 * the styles parameter. addStyles is an empty hook they may override.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.core.ListenersHandler;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

abstract class EditorPart implements Paintable {
    private final ListenersHandler<Event> listeners = new ListenersHandler<>();

    final void addModelListener(ModelListener<Event> listener) {
        listeners.addListener(listener);
    }

    final void needRepaint() {
        listeners.fireEvent(Event.NEED_REPAINT);
    }

    abstract void update(CalculatedCandlestickPattern pattern);

    abstract void process(MouseEvent event, Converters converters);

    /**
     * The default, NONE, has the lowest priority, so a part that keeps it never overrides another
     * part's cursor.
     */
    CursorStyle getCurrentCursorStyle() {
        return CursorStyle.NONE;
    }

    abstract boolean isActive();

    @Override
    public final void paint(Graphics2D g2, Converters converters, Point cursor, PatternWizardLafOwner lafOwner, PatternWizardStyles styles) {
        paint(g2, converters, cursor, lafOwner);
    }

    void addStyles(PatternWizardStyles styles, Point cursor, Converters converters) {
    }

    public abstract void paint(Graphics2D g2, Converters converters, Point cursor, PatternWizardLafOwner lafOwner);

    abstract void focusLost();

    enum CursorStyle {
        NONE(0),
        DRAGGABLE(10),
        BUTTON_HOVER(15),
        DRAG_IN_PROGRESS(20);

        /**
         * MouseController picks the style with the highest priority among all parts, so
         * DRAG_IN_PROGRESS beats everything and NONE beats nothing.
         */
        private final int priority;

        CursorStyle(int priority) {
            this.priority = priority;
        }

        int getPriority() {
            return priority;
        }
    }

    enum Event {
        NEED_REPAINT
    }
}
