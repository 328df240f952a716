/*
 * Turns a list of drawings into prioritized painters for the two layers. Drawings for which
 * isHiddenZ is true are skipped. The rest are sorted by type into GeometricDrawing and
 * LabelBoxOwner lists, and each list that isn't empty becomes one painter.
 */
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.GeometricDrawing;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxOwner;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.model.ChartLookAndFeel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultDrawingsPainter implements DrawingsPainter {

    @Override
    public Set<Prioritized<BackgroundPainter<? super ChartLookAndFeel>>> createBufferPainters(List<Drawing> drawings) {
        final List<GeometricDrawing> geometricDrawings = new ArrayList<>();
        final List<LabelBoxOwner> labelBoxOwners = new ArrayList<>();
        final Set<Prioritized<BackgroundPainter<? super ChartLookAndFeel>>> drawingLayerPainters = new HashSet<>();

        for (Drawing drawing : drawings) {
            // Hidden drawings are left out of both lists, so if every drawing is hidden the method
            // returns an empty set.
            if (drawing.isHiddenZ()) {
                continue;
            }

            if (drawing instanceof GeometricDrawing) {
                geometricDrawings.add((GeometricDrawing) drawing);
            }

            // This is a separate check, not an else, so a drawing of both types goes into both
            // lists.
            if (drawing instanceof LabelBoxOwner) {
                labelBoxOwners.add((LabelBoxOwner) drawing);
            }
        }

        // Painters are added only for lists that are not empty. For example, one visible geometric
        // drawing and no label boxes yield a single painter at BACKGROUND_DRAWINGS, which is 200.
        if (!geometricDrawings.isEmpty()) {
            drawingLayerPainters.add(
                    new Prioritized<>(BackgroundPainter.BACKGROUND_DRAWINGS,
                            new GeometricDrawingBackgroundPainter(geometricDrawings)));
        }
        if (!labelBoxOwners.isEmpty()) {
            // DRAWING_LABELS (10000) is a higher number than BACKGROUND_DRAWINGS, and its own
            // comment places it after indicators and most value labels.
            drawingLayerPainters.add(
                    new Prioritized<>(BackgroundPainter.DRAWING_LABELS, new LabelBoxBackgroundPainter(labelBoxOwners)));
        }

        return drawingLayerPainters;
    }

    @Override
    public Set<Prioritized<ForegroundPainter<? super ChartLookAndFeel>>> createQuickPainters(List<Drawing> drawings) {
        // The quick layer handles only label boxes, at ACTIVE_LABEL_BOX (9000), and geometric
        // drawings get no foreground painter.
        final List<LabelBoxOwner> labelBoxOwners = new ArrayList<>();
        final Set<Prioritized<ForegroundPainter<? super ChartLookAndFeel>>> drawingLayerPainters = new HashSet<>();

        for (Drawing drawing : drawings) {
            if (drawing.isHiddenZ()) {
                continue;
            }

            if (drawing instanceof LabelBoxOwner) {
                labelBoxOwners.add((LabelBoxOwner) drawing);
            }
        }

        if (!labelBoxOwners.isEmpty()) {
            drawingLayerPainters.add(
                    new Prioritized<>(ForegroundPainter.ACTIVE_LABEL_BOX,
                            new LabelBoxForegroundPainter(labelBoxOwners)));
        }

        return drawingLayerPainters;
    }
}
