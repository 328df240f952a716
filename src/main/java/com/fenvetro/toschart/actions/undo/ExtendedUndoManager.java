package com.fenvetro.toschart.actions.undo;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

import com.fenvetro.toschart.actions.undo.laf.ActionLookAndFeel;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Specialized extension of {@link UndoManager}.
 *
 * <p>Custom {@link UndoRedoAction} instances are provided by {@link ExtendedUndoManager#getUndoAction()} and
 * {@link ExtendedUndoManager#getRedoAction()} and are refreshed whenever the state of the manager changes.</p>
 *
 * <p>After {@link ExtendedUndoManager#openCompoundEdit(String)} is called, all subsequent edits passed to
 * {@link #addEdit(UndoableEdit)} are collected into one {@link CompoundEdit} until
 * {@link ExtendedUndoManager#closeCompoundEdit()} or {@link ExtendedUndoManager#rollbackCompoundEdit()} is called.</p>
 *
 * <p>{@link ExtendedUndoManager#isWorking()} tells whether an undo or redo is being performed, so callers can
 * avoid recording edits caused by it.</p>
 *
 * @see ExtendedUndoManager#openCompoundEdit(String)
 * @see ExtendedUndoManager#closeCompoundEdit()
 * @see #addEdit(UndoableEdit)
 */
public class ExtendedUndoManager extends UndoManager {
    private static final long serialVersionUID = 658865172991863322L;

    /** Name used when there is nothing to undo. */
    static final String UNDO = getString_u(
            "toschart.actions.undo.ExtendedUndoManager.Undo",
            "Undo");

    /** Name used when there is nothing to redo. */
    static final String REDO = getString_u(
            "toschart.actions.undo.ExtendedUndoManager.Redo",
            "Redo");

    /** Limit for max undoable edits saved by the manager. */
    public static final int MAX_EDITS_LIMIT = 10;

    private final UndoRedoAction undoAction;
    private final UndoRedoAction redoAction;
    private boolean working;
    private CompoundEdit currentCompoundEdit;

    public ExtendedUndoManager(ActionLookAndFeel actionLookAndFeel) {
        // Both actions must exist before refreshState below, since it calls refresh on each.
        undoAction = new UndoRedoAction(this, true, actionLookAndFeel);
        redoAction = new UndoRedoAction(this, false, actionLookAndFeel);
        // At most 10 edits are kept. UndoManager drops the oldest edits once the limit is
        // exceeded.
        super.setLimit(MAX_EDITS_LIMIT);
        refreshState();
    }

    @Override
    public synchronized void redo() throws CannotRedoException {
        // While this flag is set, callers can use isWorking to skip recording edits that the redo
        // itself causes.
        working = true;
        try {
            super.redo();
        } finally {
            refreshState();
            working = false;
        }
    }

    @Override
    public synchronized void undo() throws CannotUndoException {
        working = true;
        try {
            super.undo();
        } finally {
            refreshState();
            working = false;
        }
    }

    /**
     * If compound edit is opened via {@link ExtendedUndoManager#openCompoundEdit(String)} method
     * all added edits will be saved to specified {@link CompoundEdit} instance until {@link ExtendedUndoManager#closeCompoundEdit()}
     * method is called.
     */
    @Override
    public synchronized boolean addEdit(UndoableEdit anEdit) {
        // While a compound edit is open, edits go into it and the actions are not refreshed. The
        // group becomes visible only on close.
        if (isCompoundEditOpened()) {
            return currentCompoundEdit.addEdit(anEdit);
        } else {
            return internalAddEdit(anEdit);
        }
    }

    private boolean internalAddEdit(UndoableEdit anEdit) {
        boolean result = super.addEdit(anEdit);
        // Refreshing after every top-level add keeps the action labels tied to the newest edit.
        refreshState();
        return result;
    }

    @Override
    public synchronized void discardAllEdits() {
        super.discardAllEdits();
        refreshState();
    }

    /**
     * Discards those edits from the stack that cannot be undone/redone
     * anymore.
     */
    public synchronized void discardInvalidEdits() {
        // edits is the Vector inherited from CompoundEdit.
        if (edits == null || edits.isEmpty()) {
            // nothing to do
            return;
        }
        for (int i = 0; i < edits.size(); i++) {
            UndoableEdit edit = edits.get(i);
            if (edit instanceof UnstableEdit && !((UnstableEdit) edit).isValid()) {
                // trimEdits(i, i) removes this single edit and shifts the next edit into slot i.
                // The decrement makes sure that edit is checked too. If edits 2 and 3 are both
                // invalid, the old 3 moves to 2 and is removed on the next pass.
                trimEdits(i, i);
                i--;
            }
        }
        refreshState();
    }

    /** Indicates whether last undo/redo operation on the manager is being performed at the moment. */
    public boolean isWorking() {
        return working;
    }

    public UndoRedoAction getUndoAction() {
        return undoAction;
    }

    public UndoRedoAction getRedoAction() {
        return redoAction;
    }

    /** Refreshes state of undo and redo actions. */
    private void refreshState() {
        undoAction.refresh();
        redoAction.refresh();
    }

    /**
     * Opens {@link CompoundEdit} that will be used for aggregating all incoming edits during opened phase.
     * @param presentationName  String representation that will be used as {@link CompoundEdit#getPresentationName()}
     * @throws IllegalStateException    if currentCompoundEdit is not null before.
     */
    public synchronized void openCompoundEdit(String presentationName) {
        // Compound edits cannot be nested. A second open is rejected.
        if (isCompoundEditOpened()) {
            throw new IllegalStateException("Compound edit already opened!");
        }
        currentCompoundEdit = new CustomCompoundEdit(presentationName);
    }

    /** Rollbacks current compound edit. */
    public synchronized void rollbackCompoundEdit() {
        if (!isCompoundEditOpened()) {
            throw new IllegalStateException("Compound edit not opened!");
        }
        // end() must come before undo(), because CompoundEdit refuses to undo while it is in
        // progress. The collected edits are undone in reverse order and then released, and none of
        // them reach the stack.
        currentCompoundEdit.end();
        currentCompoundEdit.undo();
        currentCompoundEdit.die();
        currentCompoundEdit = null;
    }

    /**
     * Closes current compound edit.
     * After closing compound edit all incoming edits will be translated to the manager as simple edits.
     *
     * @throws IllegalStateException    if currentCompoundEdit is null before call.
     *
     */
    public synchronized void closeCompoundEdit() {
        if (!isCompoundEditOpened()) {
            throw new IllegalStateException("Compound edit not opened!");
        }
        // The compound is ended so it can be undone and stops taking edits. It is then added as a
        // single entry, so one undo reverts the whole group.
        currentCompoundEdit.end();
        internalAddEdit(currentCompoundEdit);
        currentCompoundEdit = null;
    }

    public synchronized boolean isCompoundEditOpened() {
        return currentCompoundEdit != null;
    }

    @Override
    public synchronized String getUndoPresentationName() {
        // The name comes from the edit itself, for example "Undo add Line".
        return canUndo() ? editToBeUndone().getUndoPresentationName() : UNDO;
    }

    @Override
    public synchronized String getRedoPresentationName() {
        return canRedo() ? editToBeRedone().getRedoPresentationName() : REDO;
    }
}
