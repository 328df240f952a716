package com.fenvetro.toschart.control.menu;

import com.fenvetro.drawings.sync.SyncDrawingStorage;
import com.fenvetro.tos.thinkscript.StudiesMenu;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Manager class which helps to create different parts of popup menu
 */
public class MenuManager {
    /**
     * Instantiates a new menu manager.
     */
    private MenuManager() {
    }

    /**
     * Gets the style menu.
     *
     * @param chart chart
     * @return the style menu
     */
    public static List<JMenuItem> getStyleMenu(Chart chart) {
        return StyleSubmenuCreator.createStyleMenu(chart);
    }

    /**
     * Gets the drawings menu.
     *
     * @param chart chart
     * @return the drawings menu
     */
    public static List<JMenuItem> getDrawingsMenu(Chart chart) {
        return DrawingSubmenuCreator.createDrawingsMenu(chart);
    }

    /**
     * Gets the studies menu.
     *
     * @param chart chart
     * @return the studies menu
     */
    public static List<JMenuItem> getStudiesMenu(Chart chart) {
        return StudiesSubmenuCreator.createStudiesMenu(chart);
    }


    /**
     * Gets the scale status menu.
     *
     * @param context chart context
     * @return the scale status menu
     */
    public static List<JMenuItem> getScaleStatusMenu(final ChartContext context) {
        // Uses the same source as the scaling block in the context menu, so both menus offer the
        // same scale items.
        return ScalingMenuBlock.getScaleStatusMenu(context);
    }

    /**
     * Gets the cross menu.
     *
     * @param context chart context
     * @return the cross menu
     */
    public static List<JMenuItem> getCrossMenu(final ChartContext context) {
        // The cross menu is built by the style submenu creator, not by a separate class.
        return StyleSubmenuCreator.getCrossMenu(context);
    }

    /**
     * Gets the time axis menu.
     *
     * @param context chart context
     * @return the time axis menu
     */
    public static List<JMenuItem> getTimeAxisMenu(final ChartContext context) {
        // Time axis items are created anew on each call.
        return TimeAxisMenuItemsCreator.createItems(context);
    }

    /**
     * Fill studies menu.
     *
     * @param studiesMenu   Studies menu to be filled
     * @param creator       Action listener creator
     */
    public static void fillStudiesMenu(JMenu studiesMenu,
                                       ActionListenerCreator creator) {
        // Fills the given menu in place from the shared study group tree; the creator supplies a
        // listener for each item.
        StudiesSubmenuCreator.createStudyGroupsMenu(studiesMenu, StudiesMenu.STUDY_GROUPS_TREE, creator);
    }

    /**
     * Creates menu for drawing set selection
     *
     * @return Select set menu.
     */
    public static List<JMenuItem> getSelectDrawingSetMenu(ChartContext context) {
        // The drawing-set methods read the sync storage and the chart from the context on every
        // call, so each result reflects the storage at that moment.
        SyncDrawingStorage syncDrawingStorage = context.getDrawingStorage().getSyncDrawingStorage();
        Chart chart = context.getCommands().getChart();
        // Unlike the other drawing-set creators, this one takes the chart first and the storage
        // second.
        return DrawingSubmenuCreator.createSelectSetMenuItems(chart, syncDrawingStorage);
    }

    /**
     * Creates menu for drawing set deletion
     *
     * @return Delete set menu.
     */
    public static JMenuItem getDeleteDrawingSetItem(ChartContext context) {
        SyncDrawingStorage syncDrawingStorage = context.getDrawingStorage().getSyncDrawingStorage();
        Chart chart = context.getCommands().getChart();
        // Storage comes first and chart second here, as in the add, rename, save, copy and
        // delete-temporary items.
        return DrawingSubmenuCreator.createDeleteDrawingSetMenu(syncDrawingStorage, chart);
    }

    /**
     * Creates menu for drawing set creation
     *
     * @return Create set menu.
     */
    public static JMenuItem getAddDrawingSetItem(ChartContext context) {
        SyncDrawingStorage syncDrawingStorage = context.getDrawingStorage().getSyncDrawingStorage();
        Chart chart = context.getCommands().getChart();
        return DrawingSubmenuCreator.createAddDrawingSetItem(syncDrawingStorage, chart);
    }

    /**
     * Creates menu for rename drawing set
     *
     * @return Rename set menu.
     */
    public static JMenuItem getRenameDrawingSetItem(ChartContext context) {
        SyncDrawingStorage syncDrawingStorage = context.getDrawingStorage().getSyncDrawingStorage();
        Chart chart = context.getCommands().getChart();
        return DrawingSubmenuCreator.createRenameDrawingSetItem(syncDrawingStorage, chart);
    }

    /**
     * Only the storage is needed to build the button text; no chart is looked up.
     */
    public static String createSelectedDrawingSetButtonText(ChartContext context) {
        SyncDrawingStorage syncDrawingStorage = context.getDrawingStorage().getSyncDrawingStorage();
        return DrawingSubmenuCreator.createSelectedDrawingSetButtonText(syncDrawingStorage);
    }

    /**
     * Creates menu for saving drawing set
     *
     * @return Save set menu.
     */
    public static JMenuItem getSaveDrawingSetItem(ChartContext context) {
        SyncDrawingStorage syncDrawingStorage = context.getDrawingStorage().getSyncDrawingStorage();
        Chart chart = context.getCommands().getChart();
        return DrawingSubmenuCreator.createSaveDrawingSetItem(syncDrawingStorage, chart);
    }

    /**
     * Creates menu for copying drawing set
     *
     * @return Copy set menu.
     */
    public static JMenuItem getCopyDrawingSetItem(ChartContext context) {
        SyncDrawingStorage syncDrawingStorage = context.getDrawingStorage().getSyncDrawingStorage();
        Chart chart = context.getCommands().getChart();
        return DrawingSubmenuCreator.createCopyDrawingSetItem(syncDrawingStorage, chart);
    }

    /**
     * Creates menu for deleting temporary drawing set
     *
     * @return Delete temporary set menu.
     */
    public static JMenuItem getDeleteTemporaryDrawingSetItem(ChartContext context) {
        SyncDrawingStorage syncDrawingStorage = context.getDrawingStorage().getSyncDrawingStorage();
        Chart chart = context.getCommands().getChart();
        return DrawingSubmenuCreator.createDeleteTemporaryDrawingSetItem(syncDrawingStorage, chart);
    }
}
