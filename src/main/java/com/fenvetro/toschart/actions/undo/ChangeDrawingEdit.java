/*
 * Undoable record of one drawing being modified. It keeps the models from before and after the
 * change and writes one of them back through saveDrawing under the same indicator id. Undo saves
 * the earlier model and redo saves the later one. The label comes from the type of the earlier
 * model.
 */
package com.fenvetro.toschart.actions.undo;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

import com.fenvetro.drawings.sync.CurrentDrawingSet;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingType;
import com.fenvetro.toschart.drawings.model.IndicatorId;

import java.util.Objects;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable edit for a drawing change.
 */
public class ChangeDrawingEdit extends LocalizableUndoableEdit {
    private static final long serialVersionUID = 1L;

    /** Presentation string for the edit ("edit Line"). */
    private static final String EDIT_DRAWING = getString_u(
            "toschart.actions.undo.ChangeDrawingEdit.EditDrawing",
            "edit %s"); // "edit Line"

    private final CurrentDrawingSet currentDrawingSet;
    private final IndicatorId indicatorId;
    private final DrawingModel drawingBeforeChange;
    private final DrawingModel drawingAfterChange;
    private final String drawingTypeName;

    /** Constructs ChangeDrawingEdit with specified drawings set, indicator id and drawing before and after change */
    public ChangeDrawingEdit(CurrentDrawingSet currentDrawingSet, IndicatorId indicatorId,
                             DrawingModel drawingBeforeChange, DrawingModel drawingAfterChange) {
        // Only the drawing set is null-checked here; a null drawingBeforeChange fails below with a
        // NullPointerException when its data class is read.
        this.currentDrawingSet = Objects.requireNonNull(currentDrawingSet);
        this.indicatorId = indicatorId;
        this.drawingBeforeChange = drawingBeforeChange;
        this.drawingAfterChange = drawingAfterChange;
        // Assuming that after change drawing is of the same type
        this.drawingTypeName = DrawingType.getByClass(drawingBeforeChange.getData().getClass()).getTypeName();
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        // super.undo() has already thrown if the edit is not in an undoable state, so the set is
        // written only on an allowed undo.
        currentDrawingSet.saveDrawing(indicatorId, drawingBeforeChange);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        currentDrawingSet.saveDrawing(indicatorId, drawingAfterChange);
    }

    @Override
    public String getPresentationName() {
        return String.format(EDIT_DRAWING, drawingTypeName);
    }
}
