/*
 * An undoable edit that can also report whether it remains valid.
 */
package com.fenvetro.toschart.actions.undo;

import javax.swing.undo.UndoableEdit;

public interface UnstableEdit extends UndoableEdit {
    boolean isValid();
}
