/*
 * Routes every Swing mouse event on the editor to each EditorPart. It then sets the component's
 * cursor from the highest-priority cursor style the parts report. Events are ignored until update
 * supplies converters, so update must run before input is handled. The parts list is copied at
 * construction, so later changes to the caller's collection are not seen. focusLost is forwarded
 * to every part.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

final class MouseController extends MouseAdapter {
    private static final Logging log = Logging.getLogging(MouseController.class);

    static {
        // Debug output for this class is switched off at class load, so the constructor's dump of
        // the parts is skipped unless re-enabled.
        log.configureDebugEnabled(false);
    }

    private final Collection<EditorPart> editorParts;
    private final PatternWizardLafOwner lafOwner;
    /**
     * Null until update is called. process relies on this to drop events that arrive too early.
     */
    private Converters converters;

    MouseController(Collection<EditorPart> editorParts, PatternWizardLafOwner lafOwner) {
        this.editorParts = new ArrayList<>(editorParts);
        this.lafOwner = lafOwner;
        if (log.debugEnabled()) {
            log.debug("editorParts : " + editorParts);
        }
    }

    void update(Converters converters) {
        this.converters = converters;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        process(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        process(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        process(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        process(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        process(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        process(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        process(e);
    }

    void focusLost() {
        editorParts.forEach(EditorPart::focusLost);
    }

    private void process(MouseEvent e) {
        // Without converters no part could map pixels to candles or values, so the event is
        // dropped entirely and the cursor is left as is.
        if (converters == null) {
            return;
        }

        // Every part sees every event, even after another part has reacted to it. Parts are
        // visited in the order of the copied collection.
        for (EditorPart model : editorParts) {
            model.process(e, converters);
        }

        // The TreeSet compares only priority, so duplicate styles collapse and last() yields the
        // highest. For example, NONE, DRAGGABLE and BUTTON_HOVER give BUTTON_HOVER (15). With no
        // parts at all the set is empty and last() throws NoSuchElementException.
        SortedSet<EditorPart.CursorStyle> cursorStyles =
            new TreeSet<>(Comparator.comparing(EditorPart.CursorStyle::getPriority));
        for (EditorPart editorPart : editorParts) {
            EditorPart.CursorStyle currentCursorStyle = editorPart.getCurrentCursorStyle();
            cursorStyles.add(currentCursorStyle);
        }

        updateCursorStyle(e.getComponent(), cursorStyles.last());
    }

    private void updateCursorStyle(Component component, EditorPart.CursorStyle newStyle) {
        // BUTTON_HOVER outranks DRAGGABLE but maps to the default cursor, so hovering a button
        // hides another part's drag cursor.
        switch (newStyle) {
            case NONE:
            case BUTTON_HOVER:
                component.setCursor(Cursor.getDefaultCursor());
                break;

            case DRAGGABLE:
                component.setCursor(lafOwner.getPatternWizardLaf().getDraggableCursor());
                break;

            case DRAG_IN_PROGRESS:
                component.setCursor(lafOwner.getPatternWizardLaf().getDragInProgressCursor());
                break;

            default:
                break;
        }
    }
}
