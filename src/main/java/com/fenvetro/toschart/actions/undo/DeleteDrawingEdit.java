/*
 * Undoable record of one drawing being deleted, the mirror of AddDrawingEdit. Undo saves the kept
 * DrawingModel back under its indicator id, and redo removes it again by GUID.
 */
package com.fenvetro.toschart.actions.undo;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

import com.fenvetro.drawings.sync.CurrentDrawingSet;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.IndicatorId;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable edit for Drawing deletion.
 */
public class DeleteDrawingEdit extends OneDrawingEdit {
    private static final long serialVersionUID = 1L;

    /**
     * Filled with the cached type name, giving for example "remove Line".
     */
    private static final String REMOVE_DRAWING = getString_u(
            "toschart.actions.undo.DeleteDrawingEdit.Remove",
            "remove %s"); // "remove Line"

    public DeleteDrawingEdit(CurrentDrawingSet currentDrawingSet, IndicatorId indicatorId, DrawingModel drawing)
    {
        super(currentDrawingSet, indicatorId, drawing);
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        getCurrentDrawingSet().saveDrawing(getIndicatorId(), getDrawing());
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        // Removal goes by GUID only, so the indicator id is used just when restoring on undo.
        getCurrentDrawingSet().removeDrawing(getDrawing().getGuid());
    }

    @Override
    public String getPresentationName() {
        return String.format(REMOVE_DRAWING, getDrawingTypeName());
    }
}
