/*
 * Undoable record of one drawing being added. Undo removes the drawing from the drawing set by
 * GUID, and redo saves it again under its indicator id.
 */
package com.fenvetro.toschart.actions.undo;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

import com.fenvetro.drawings.sync.CurrentDrawingSet;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.IndicatorId;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable edit for Add drawings.
 */
public class AddDrawingEdit extends OneDrawingEdit {

    private static final long serialVersionUID = 1L;

    /**
     * Template filled with the cached type name, giving for example "add Line".
     */
    private static final String ADD_DRAWING = getString_u(
            "toschart.actions.undo.AddDrawingEdit.AddDrawing",
            "add %s"); // "add Line"

    public AddDrawingEdit(CurrentDrawingSet currentDrawingSet, IndicatorId indicatorId,
                          DrawingModel drawing)
    {
        super(currentDrawingSet, indicatorId, drawing);
    }

    @Override
    public void undo() throws CannotUndoException {
        // AbstractUndoableEdit checks and updates the done flag first, so it throws
        // CannotUndoException before the drawing set is touched.
        super.undo();
        getCurrentDrawingSet().removeDrawing(getDrawing().getGuid());
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        // Re-adds the same DrawingModel instance that was kept since construction.
        getCurrentDrawingSet().saveDrawing(getIndicatorId(), getDrawing());
    }

    @Override
    public String getPresentationName() {
        return String.format(ADD_DRAWING, getDrawingTypeName());
    }
}
