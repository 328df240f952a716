/*
 * Shows editing hints or parameter values for the drawing currently being made, as a fixed row of
 * eleven status-string labels. On each update it builds an eleven-slot string array from the
 * active tool and the active drawing. The arrow tool yields a Ctrl hint, and the oval and
 * rectangle tools yield their own Ctrl hints. Line-like drawings copy their labels, listed drawing
 * kinds with no editing support leave every slot empty, and any other kind throws. Slot i drives
 * label i, which is shown in the drawings modification colour only when its string is non-null and
 * the crosshair is inside this subgraph.
 */
package com.fenvetro.toschart.databox.regular.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.statusString.StatusStringPiece;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link StatusStringPiece} implementation for drawings tooltip
 */
public class DrawingPiece<L extends StatusStringLaf> extends StatusStringPiece<L> {
    /**
     * Sets both the number of labels built and the size of the parameter array, so slot indices 0
     * to 10 line up one-to-one with labels.
     */
    private static final int MAX_DRAWING_PARAMETERS = 11; // Maximal amount of drawing parameters.

    /**
     * Hint shown in slot 0 when the arrow tool is active or the active drawing is an arrow.
     */
    private static final String HOLD_CTRL_TO_CHOOSE_DIRECTION = LocalizerHook.getString_u(
            "toschart.databox.regular.drawings.DrawingPiece.HoldCtrlToChooseDirection", "Hold Ctrl to choose arrow direction");
    private static final String HOLD_CTRL_TO_DRAW_CIRCLE = LocalizerHook.getString_u(
            "toschart.databox.regular.drawings.DrawingPiece.HoldCtrlToDrawCircle", "Hold Ctrl to draw a circle");
    private static final String HOLD_CTRL_TO_DRAW_SQUARE = LocalizerHook.getString_u(
            "toschart.databox.regular.drawings.DrawingPiece.HoldCtrlToDrawSquare", "Hold Ctrl to draw a square");

    /**
     * Source of the active tool, the active drawing and the modification colour, all read fresh on
     * each update.
     */
    private final ChartContext context;

    /**
     * Static because it must run inside the super call, before this object's fields are assigned.
     */
    private static <L extends StatusStringLaf> List<DrawingItem<L>> createDrawingItems() {
        List<DrawingItem<L>> drawingItems = new ArrayList<>(MAX_DRAWING_PARAMETERS);
        for (int i = 0; i < MAX_DRAWING_PARAMETERS; i++) {
            drawingItems.add(new DrawingItem<L>());
        }
        return drawingItems;
    }

    @SuppressWarnings("unchecked")
    public DrawingPiece(ChartContext context) {
        super(createDrawingItems());
        this.context = context;
    }

    @Override
    public void update(ChartItem item, CrosshairPoint crosshair, L laf) {
        // Labels appear only while the crosshair is in this subgraph; anywhere else, every label
        // is hidden even when parameters exist.
        boolean crosshairVisible = crosshair.getLocation() == CrosshairPoint.Location.IN_CURRENT_SUBGRAPH;
        // Slot i of this array drives label i; a null slot hides its label.
        String[] drawingParameters = calculateParameters();

        // Update graphics
        Color color = context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor();
        for (int i = 0; i < MAX_DRAWING_PARAMETERS; i++) {
            // The cast holds while items contains the DrawingItem labels built by
            // createDrawingItems.
            DrawingItem<L> databoxItem = (DrawingItem<L>) items.get(i);
            String s = drawingParameters[i];
            // For example, with the arrow tool active and the crosshair in this subgraph, only
            // label 0 shows the Ctrl hint and labels 1 to 10 are hidden.
            boolean visible = s != null && crosshairVisible;
            databoxItem.getComponent().setVisible(visible);
            if (visible) {
                databoxItem.getOriginal().setForeground(color);
                // Colour and text are set before the label's own update runs.
                databoxItem.setText(s);
                databoxItem.update(item, crosshair, laf);
            }
        }
    }

    private String[] calculateParameters() {
        // null elements in this array mean that we should not paint this value
        String[] result = new String[MAX_DRAWING_PARAMETERS];
        // The active arrow tool takes precedence over any active drawing, so only the direction
        // hint is returned.
        if (context.getStyleSettings().takeActiveTool() == Tool.ARROW) {
            result[0] = HOLD_CTRL_TO_CHOOSE_DIRECTION;
            return result;
        }
        Drawing drawing = context.getActiveDrawing();
        // If drawing is null obviously we dont have parameters
        if (drawing == null)
            return result;
        // Maps the drawing's class to its Tool constant, which chooses the branch below.
        Tool tool = Tool.findByClass(drawing.getClass());
        switch (tool) {
            case TRENDLINE:
            case CHANNEL:
            case REGRESSION_LINE:
            case REGRESSION_CHANNEL:
                // These drawings put their own label strings into the slots in order.
                copyDrawingParameters(result, drawing);
                break;
            case ARROW:
                result[0] = HOLD_CTRL_TO_CHOOSE_DIRECTION;
                break;
            case OVAL:
                result[0] = HOLD_CTRL_TO_DRAW_CIRCLE;
                break;
            case RECTANGLE:
                result[0] = HOLD_CTRL_TO_DRAW_SQUARE;
                break;
            // These drawings currently does not support modifying.
            case PRICE_LEVEL:
            case TIME_LEVEL:
            case TEXT_NOTE:
            case CYCLE_BRACKETS:
            case ANDREW_PITCHFORK:
            case FIBONNACCI_RETRACEMENTS:
            case FIBONACCI_PROJECTIONS:
            case FIBONACCI_TIME_SERIES:
            case FIBONACCI_TIVE_RATIOS:
            case FIBONACCI_TIME_EXTENSIONS:
            case FIBONACCI_ARCS:
            case FIBONACCI_FANS:
            case FIBONACCI_SPIRAL:
            case QUADRANT_LINES:
            case GANN_FANS:
                // All slots stay null, so nothing is shown for these drawings.
                break;
            default:
                // Any tool not listed above fails here, so a new drawing kind must be added to one
                // of the branches.
                throw new IllegalArgumentException("Don't know drawing type: " + tool);
        }
        return result;
    }

    private static void copyDrawingParameters(String[] result, Drawing drawing) {
        String[] labels = drawing.getLabels();
        // Checked only when assertions are enabled; the min below bounds the copy either way.
        assert labels.length <= MAX_DRAWING_PARAMETERS;

        // For example, 13 labels copy only the first 11, while 3 labels fill slots 0 to 2 and
        // leave slots 3 to 10 null and hidden.
        int length = Math.min(labels.length, result.length);
        System.arraycopy(labels, 0, result, 0, length);
    }
}
