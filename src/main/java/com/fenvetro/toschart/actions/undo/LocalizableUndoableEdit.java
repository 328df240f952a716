package com.fenvetro.toschart.actions.undo;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Abstract {@link AbstractUndoableEdit} base class that overrides default undo/redo names computation.
 */
public abstract class LocalizableUndoableEdit extends AbstractUndoableEdit {

    /**
     * The template must contain exactly one %s. Without it the name is silently dropped, because
     * String.format ignores extra arguments.
     */
    private static final String UNDO_TEMPLATE = getString_u(
            "toschart.actions.undo.LocalizableUndoableEdit.UndoTemplate",
            "Undo %s"); // "Undo Add Line"

    private static final String REDO_TEMPLATE = getString_u(
            "toschart.actions.undo.LocalizableUndoableEdit.RedoTemplate",
            "Redo %s"); // "Redo Add Line"

    /** Returns name like "add Line" (need this format for Undo/Redo). */
    abstract public String getPresentationName();

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUndoPresentationName() {
        // This replaces the superclass prefix with the localized template, so "add Line" becomes
        // "Undo add Line".
        return formatUndoPresentationName(getPresentationName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getRedoPresentationName() {
        return formatRedoPresentationName(getPresentationName());
    }

    /**
     * These are public and static so that CustomCompoundEdit, which is not a subclass, builds its
     * names from the same templates.
     */
    public static String formatUndoPresentationName(String presentationName) {
        return String.format(
                UNDO_TEMPLATE,
                presentationName);
    }

    public static String formatRedoPresentationName(String presentationName) {
        return String.format(
                REDO_TEMPLATE,
                presentationName);
    }
}
