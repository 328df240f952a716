/*
 * Undoable record of removing a batch of drawings grouped by indicator id. Undo saves the whole
 * map back in one saveDrawings call. Redo removes the same drawings in one removeDrawings call by
 * GUID. The label is supplied by the caller.
 */
package com.fenvetro.toschart.actions.undo;

import com.fenvetro.drawings.sync.CurrentDrawingSet;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.IndicatorId;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable edit for removal of one or more drawings.
 */
public class RemoveDrawingsEdit extends LocalizableUndoableEdit {
    private static final long serialVersionUID = 1L;

    /**
     * Stored by reference, so later changes the caller makes to this map affect what undo
     * restores.
     */
    private final Map<IndicatorId, Set<DrawingModel>> drawings;
    private final CurrentDrawingSet drawingSet;
    private final String presentationName;
    private final Set<String> drawingGuids;

    public RemoveDrawingsEdit(CurrentDrawingSet drawingSet, Map<IndicatorId, Set<DrawingModel>> drawings, String presentationName) {
        this.drawingSet = drawingSet;
        this.drawings = drawings;
        // GUIDs are flattened once from every indicator's set into one Set, so a drawing listed
        // under two indicators yields a single GUID, and an empty map gives an empty set.
        this.drawingGuids = drawings.values().stream().flatMap(Collection::stream).map(DrawingModel::getGuid).collect(Collectors.toSet());
        this.presentationName = presentationName;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        drawingSet.saveDrawings(drawings);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        drawingSet.removeDrawings(drawingGuids);
    }

    @Override
    public String getPresentationName() {
        return this.presentationName;
    }

}
