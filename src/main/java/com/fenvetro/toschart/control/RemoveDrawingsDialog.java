/*
 * Shows confirmation prompts for removing drawings from a chart. When the user agrees, it removes
 * them through the chart's DrawingStorage with a localized undo name. One path clears the selected
 * drawing set and hands temporary sets to a separate delete dialog; the other removes every
 * drawing of one given type. The class is used only through its static methods.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.drawings.sync.SyncDrawingStorage;
import com.fenvetro.drawings.sync.converter.DrawingConverterFactory;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.control.menu.DrawingSubmenuCreator;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.DrawingStorage;
import com.fenvetro.toschart.drawings.model.DrawingData;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.Flavor;

import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.jetbrains.annotations.NonNls;

public class RemoveDrawingsDialog extends JDialog {

    @NonNls
    private static final Logging log = Logging.getLogging(RemoveDrawingsDialog.class);

    private static final String CLEAR_DRAWING_SET_MESSAGE_TEMPLATE = LocalizerHook.getString_u("toschart.control.RemoveDrawingsDialog.ClearDrawingSetMessageTemplate",
            "Are you sure you want to remove all drawings from the set '%s' on all your devices?");
    private static final String UNDO_CLEAR_DRAWING_SET = LocalizerHook.getString_u("toschart.control.RemoveDrawingsDialog.ClearDrawingSetUndoName", "clear drawing set");
    
    private static final String REMOVE_DRAWINGS_TITLE = LocalizerHook.getString_u("toschart.control.RemoveDrawingsDialog.RemoveDrawingsTitle", "Remove drawings");
    private static final String REMOVE_DRAWINGS_MESSAGE_TEMPLATE = LocalizerHook.getString_u("toschart.control.RemoveDrawingsDialog.RemoveDrawingsMessageTemplate",
            "Do you really want to remove all %s drawings?");
    private static final String REMOVE_UNDO_TEMPLATE = LocalizerHook.getString_u("toschart.control.RemoveDrawingsDialog.RemoveUndoTemplate", "remove all %s drawings");

    /**
     * Private and not called here, so no dialog instance is created; the static methods do not use
     * the JDialog base.
     */
    private RemoveDrawingsDialog() {}

    public static void showClearDrawingSetDialog(Chart chart) {
        ChartContext context = chart.getContext();
        DrawingStorage drawingStorage = context.getDrawingStorage();

        SyncDrawingStorage syncDrawingStorage = drawingStorage.getSyncDrawingStorage();
        DrawingSetInfo selectedDrawingSetInfo = syncDrawingStorage.getSelectedDrawingSetInfo();
        // The selection info is null until drawing sets finish loading; the method then logs a
        // warning and returns without prompting.
        if (selectedDrawingSetInfo == null) {
            log.warn("Drawing sets are not loaded yet");
            return;
        }

        // Temporary sets go to the delete-set dialog instead of being cleared here.
        if (selectedDrawingSetInfo.hasFlavor(Flavor.TEMPORARY)) {
            DrawingSubmenuCreator.showDeleteTemporaryDrawingSetDialog(syncDrawingStorage, chart);
        } else {
            String currentSetName = DrawingStorage.getUiDrawingSetName(selectedDrawingSetInfo);
            String message = String.format(CLEAR_DRAWING_SET_MESSAGE_TEMPLATE, currentSetName);

            // Only an explicit YES answer removes drawings; NO or closing the prompt leaves the
            // set unchanged.
            int answer = Dialogs.showConfirm(chart.getParentWindow(), message, null, JOptionPane.YES_NO_OPTION);
            if(answer == JOptionPane.YES_OPTION) {
                drawingStorage.removeAllDrawings(UNDO_CLEAR_DRAWING_SET);
            }
        }
    }

    @SuppressWarnings("SameParameterValue")
    public static void showRemoveByClassDialog(Chart chart, Class<?> drawingClass) {
        // Only the exact base Drawing class is rejected, because it names no single drawing type;
        // any subclass passes.
        if (Drawing.class.equals(drawingClass)) {
            throw new IllegalArgumentException("A class for the particular drawing type should be passed here");
        }

        String drawingName = DrawingStorage.getDrawingName(drawingClass);

        String message = String.format(REMOVE_DRAWINGS_MESSAGE_TEMPLATE, drawingName);
        if (chart.showConfirmDialog(message, REMOVE_DRAWINGS_TITLE)) {
            ChartContext context = chart.getContext();
            DrawingStorage drawingStorage = context.getDrawingStorage();
            // The stored models are matched by their data class, so the drawing class is first
            // turned into its data class through the converter factory, with an unchecked cast.
            Class<? extends DrawingData> dataClass = DrawingConverterFactory.INSTANCE.getDrawingDataClass(
                    (Class<? extends Drawing>) drawingClass);
            // Uses exact class equality, so data objects whose class is a subclass of dataClass
            // are not removed.
            Predicate<DrawingModel> drawingFilter = d -> d.getData().getClass().equals(dataClass);
            String undoName = String.format(REMOVE_UNDO_TEMPLATE, drawingName);
            drawingStorage.removeDrawings(drawingFilter, undoName);
        }
    }

}
