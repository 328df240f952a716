/*
 * Builds the menu items that act on all drawings: one opens the clear-drawing-set dialog and one
 * opens the purge dialog for old drawings. Both items share one enabling rule, checked once when
 * the item is created: a drawing set must be selected and the drawing storage must hold at least
 * one drawing. Their actions look up the chart or commands from the context only when clicked.
 */
package com.fenvetro.toschart.control.menu;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.control.RemoveDrawingsDialog;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * Menu items related to all drawings
 */
class MultipleDrawingMenuItemsCreator {

    /**
     * Both labels are looked up by key, with the English text as the fallback.
     */
    private static final String REMOVE_OLD_DRAWINGS_MENU_ITEM = LocalizerHook.getString_u("toschart.control.menu.MultipleDrawingMenuItemsCreator.RemoveOldDrawingsMenuItem", "Remove old drawings");
    public static final String CLEAR_DRAWING_SET = LocalizerHook.getString_u("toschart.control.menu.MultipleDrawingMenuItemsCreator.ClearDrawingSetMenuItem", "Clear drawing set");

    private MultipleDrawingMenuItemsCreator() {
    }

    public static List<JMenuItem> createItems(ChartContext context) {
        List<JMenuItem> menu = new ArrayList<>();

        // The clear item comes first, then the remove-old-drawings item.
        menu.add(createClearDrawingSetItem(context));
        menu.add(createDeleteOldDrawingItem(context));
        return menu;
    }

    private static JMenuItem createClearDrawingSetItem(ChartContext context) {
        JMenuItem removeDrawings = new JMenuItem(CLEAR_DRAWING_SET);
        ActionListener removeDrawingsAction = e -> {
            // The chart is fetched at click time rather than when the item is built.
            Chart chart = context.getCommands().getChart();
            RemoveDrawingsDialog.showClearDrawingSetDialog(chart);
        };
        removeDrawings.addActionListener(removeDrawingsAction);
        // Disabled when no set is selected or when the drawing count is zero.
        removeDrawings.setEnabled(haveSelectedDrawingSet(context) && haveDrawingsToRemove(context));
        return removeDrawings;
    }

    private static boolean haveSelectedDrawingSet(ChartContext context) {
        return context.getDrawingStorage().getSyncDrawingStorage().getSelectedDrawingSetInfo() != null;
    }

    private static boolean haveDrawingsToRemove(ChartContext context) {
        // Any nonzero count enables the items; only a count of exactly 0 disables them.
        return context.getDrawingStorage().countAllDrawings() != 0;
    }

    private static JMenuItem createDeleteOldDrawingItem(ChartContext context) {
        return createDeleteOldDrawingItem(context, REMOVE_OLD_DRAWINGS_MENU_ITEM);
    }

    /**
     * <b>For internal usage</b>
     * Creates menu item for drawings auto-removal.
     *
     * @param context chart context
     * @param text explicit text to show
     * @return the menu item
     */
    public static JMenuItem createDeleteOldDrawingItem(ChartContext context, String text) {
        // Applies the same enabling rule as the clear item, with the label supplied by the caller
        // instead of the default text.
        JMenuItem showPurgeDrawing = new JMenuItem();
        ActionListener purgeDrawingsAction = e -> context.getCommands().showPurgeDrawingDialog();
        showPurgeDrawing.addActionListener(purgeDrawingsAction);
        showPurgeDrawing.setEnabled(haveSelectedDrawingSet(context) && haveDrawingsToRemove(context));
        showPurgeDrawing.setText(text);
        return showPurgeDrawing;
    }


}
