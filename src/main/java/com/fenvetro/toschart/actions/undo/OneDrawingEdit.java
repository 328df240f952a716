/*
 * Holds the shared state for edits that act on a single drawing: the drawing set, the indicator id
 * and the drawing model. It also stores the drawing's type name, worked out once when the edit is
 * built. Subclasses decide in undo and redo whether to save or remove that drawing.
 */
package com.fenvetro.toschart.actions.undo;

import com.fenvetro.drawings.sync.CurrentDrawingSet;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingType;
import com.fenvetro.toschart.drawings.model.IndicatorId;

/**
 * Abstract UndoableEdit for edit operations (like 'add', 'remove' etc.) applied to one drawing at a time.
 */
abstract class OneDrawingEdit extends LocalizableUndoableEdit {
    private static final long serialVersionUID = 1L;

    private final CurrentDrawingSet currentDrawingSet;
    private final IndicatorId indicatorId;
    private final DrawingModel drawing;
    private final String drawingTypeName;

    protected OneDrawingEdit(CurrentDrawingSet currentDrawingSet, IndicatorId indicatorId, DrawingModel drawing) {
        // No argument is null-checked; only drawing is dereferenced, so a null drawing throws at
        // construction.
        this.currentDrawingSet = currentDrawingSet;
        this.indicatorId = indicatorId;
        this.drawing = drawing;
        // Cached so that presentation names need no type lookup on each call.
        this.drawingTypeName = DrawingType.getByClass(drawing.getData().getClass()).getTypeName();
    }

    protected CurrentDrawingSet getCurrentDrawingSet() {
        return currentDrawingSet;
    }

    public IndicatorId getIndicatorId() {
        return indicatorId;
    }

    public DrawingModel getDrawing() {
        return drawing;
    }

    protected String getDrawingTypeName() {
        return drawingTypeName;
    }

}
