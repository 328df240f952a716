/*
 * Swing action that performs either undo or redo on a shared ExtendedUndoManager, fixed once by
 * the constructor flag. Its label comes from the manager's presentation name and its icon from the
 * supplied look-and-feel. The manager's state changes on its own, so refresh must be called to
 * bring the enabled state and label back in line; nothing here does that automatically.
 */
package com.fenvetro.toschart.actions.undo;

import com.fenvetro.toschart.actions.undo.laf.ActionLookAndFeel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class UndoRedoAction extends AbstractAction {

    private static final long serialVersionUID = 4876029926633886551L;

    private final ExtendedUndoManager undoManager;
    /**
     * Picks which half of the manager (undo or redo) every method of this action uses.
     */
    private final boolean isUndoAction;

    public UndoRedoAction(final ExtendedUndoManager managerToUse, final boolean undo, final ActionLookAndFeel lookAndFeel) {
        super(undo ? managerToUse.getUndoPresentationName() : managerToUse.getRedoPresentationName());

        undoManager = managerToUse;
        putValue(SMALL_ICON, undo ? lookAndFeel.getUndoIcon() : lookAndFeel.getRedoIcon());
        isUndoAction = undo;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Checks availability before acting, so a stale, still-enabled action does nothing rather
        // than calling undo or redo when the manager reports none.
        if (isUndoAction && undoManager.canUndo()) {
            undoManager.undo();
        } else if(!isUndoAction && undoManager.canRedo()) {
            undoManager.redo();
        }
    }

    public void refresh() {
        if (isUndoAction) {
            setEnabled(undoManager.canUndo());
            // NAME is the key buttons and menu items read for their text, so this relabels them.
            setText(undoManager.getUndoPresentationName());
        } else {
            setEnabled(undoManager.canRedo());
            setText(undoManager.getRedoPresentationName());
        }
    }

    private void setText(String value) {
        putValue(NAME, value);
    }
}
