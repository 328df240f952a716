/*
 * Groups several edits under one label supplied by the caller. It reports itself valid based on
 * the validity of its UnstableEdit members.
 */
package com.fenvetro.toschart.actions.undo;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * {@link CompoundEdit} with a fixed presentation name that stays valid only while
 * all of its {@link UnstableEdit} parts are valid.
 */
class CustomCompoundEdit  extends CompoundEdit implements UnstableEdit {
    private static final long serialVersionUID = 5211973696132657549L;

    private final String presentationString;

    CustomCompoundEdit(String presentationString) {
        this.presentationString = presentationString;
    }

    @Override
    public String getPresentationName() {
        return presentationString;
    }

    @Override
    public String getUndoPresentationName() {
        String presentationName = getPresentationName();
        // A null or empty label skips the template and returns the plain UNDO text.
        return presentationName != null && !presentationName.isEmpty() ?
                LocalizableUndoableEdit.formatUndoPresentationName(presentationName) : ExtendedUndoManager.UNDO;
    }

    @Override
    public String getRedoPresentationName() {
        String presentationName = getPresentationName();
        return presentationName != null && !presentationName.isEmpty() ?
                LocalizableUndoableEdit.formatRedoPresentationName(presentationName) : ExtendedUndoManager.REDO;
    }

    @Override
    public boolean isValid() {
        // Members that are not UnstableEdit are ignored. Because allMatch over no elements is
        // true, an empty compound, or one holding only plain edits, counts as valid.
        return edits.stream()
                .filter(e -> e instanceof UnstableEdit)
                .allMatch(e -> ((UnstableEdit) e).isValid());
    }
}
