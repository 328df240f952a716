/*
 * Builds the Swing items of a chart's Drawings context menu and connects each item to drawing-set
 * and drawing actions. createDrawingsMenu assembles the list from helper builders that read the
 * chart's ChartContext and its SyncDrawingStorage. Most builders read the selected drawing set
 * when the menu is built, so their listeners act on that snapshot. Items for switching, creating,
 * renaming, saving, copying and deleting sets hand off to DrawingSetNameDialog or the storage,
 * while removal and reset items go through the context's commands. Switching sets, or creating one
 * while a temporary set is current, can first show a confirmation dialog. That dialog's checkbox
 * updates the GeneralChartsProperties flag that needConfirmDialog reads.
 */
package com.fenvetro.toschart.control.menu;

import com.fenvetro.drawings.sync.SyncDrawingStorage;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.TitledMessage;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.toschart.contextmenu.ContextMenuUtils;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.DrawingStorage;
import com.fenvetro.toschart.drawings.laf.DrawingsLookAndFeel;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.properties.GeneralChartsProperties;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.drawings.DrawingSetNameDialog;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

import static com.fenvetro.drawings.sync.SyncDrawingStorage.isSharedOrTemporary;
import static com.fenvetro.drawings.sync.SyncDrawingStorage.isTemporary;
import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

/**
 * Submenu creator for drawings
 */
public class DrawingSubmenuCreator {
    /**
     * Used only to log a warning when showDeleteTemporaryDrawingSetDialog finds that the selected
     * set is not temporary.
     */
    private static final Logging log = Logging.getLogging(DrawingSubmenuCreator.class);

    /**
     * Each menu text is resolved once, when the class loads, by getString_u with a key and an
     * English default; these constants keep that first value.
     */
    private static final String DRAWINGS = getString_u("toschart.control.menu.DrawingSubmenuCreator.DrawingsMenu",
            "Drawings");
    private static final String REMOVE_DRAWINGS = getString_u("toschart.control.menu.DrawingSubmenuCreator.RemoveDrawingsMenu",
            "Remove drawings");
    private static final String ALL_DRAWINGS = getString_u("toschart.control.menu.DrawingSubmenuCreator.AllDrawings",
            "All drawings");
    /**
     * Label passed to MultipleDrawingMenuItemsCreator.createDeleteOldDrawingItem for the removal
     * item that handles old drawings.
     */
    private static final String OLD_DRAWINGS = getString_u("toschart.control.menu.DrawingSubmenuCreator.OldDrawings",
            "Old drawings");
    // Name of submenu with drawing set choose items, %s will be substituted with the selected drawing set name
    private static final String SELECT_DRAWING_SET_MENU = getString_u("toschart.control.menu.DrawingSubmenuCreator.SelectDrawingSetMenu",
            "Drawing set: %s");

    private static final String RENAME_DRAWING_SET =
            getString_u("toschart.control.menu.DrawingSubmenuCreator.RenameDrawingSet", "Rename drawing set...");
    private static final String CREATE_DRAWING_SET = getString_u("toschart.control.menu.DrawingSubmenuCreator.CreateDrawingSet",
            "Create drawing set...");

    /**
     * Title of the submenu that lists deletable sets. The confirm text below fills %s with the set
     * name, e.g. "Do you really want to delete the drawing set \"Trend\"?".
     */
    private static final String DELETE_DRAWING_SET_MENU = getString_u("toschart.control.menu.DrawingSubmenuCreator.DeleteDrawingSetMenu",
            "Delete drawing set");
    private static final String DELETE_TEMPORARY_DRAWING_SET = getString_u("toschart.control.menu.DrawingSubmenuCreator.DeleteTemporaryDrawingSet",
            "Delete unsaved drawings...");
    private static final String DELETE_DRAWING_SET_CONFIRM = getString_u("toschart.control.menu.DrawingSubmenuCreator.DeleteDrawingSetConfirm",
            "Do you really want to delete the drawing set \"%s\"?");
    private static final String DELETE_TEMPORARY_DRAWING_SET_CONFIRM = getString_u("toschart.control.menu.DrawingSubmenuCreator.DeleteTemporaryDrawingSetConfirm",
            "Do you really want to delete unsaved drawings?");
    private static final String DELETE_DRAWING_SET_TITLE = getString_u("toschart.control.menu.DrawingSubmenuCreator.DeleteDrawingSetTitle",
            "Delete Drawing Set");
    private static final String DELETE_TEMPORARY_DRAWING_SET_TITLE = getString_u("toschart.control.menu.DrawingSubmenuCreator.DeleteTemporaryDrawingSetTitle",
            "Delete unsaved drawings");

    /**
     * Shown in place of a set name when no set is selected, giving the menu title "Drawing set:
     * none".
     */
    private static final String EMPTY_DRAWING_SET_NAME = getString_u("toschart.control.menu.DrawingSubmenuCreator.EmptyDrawingSetName",
            "none");

    private static final String DRAWING_TOOLS_MENU = getString_u("toschart.widgets.DialogUtils.DrawingToolsMenu",
            "Drawing Tools");

    /**
     * Offered instead of rename and "save as" when the selected set is shared or temporary.
     */
    private static final String SAVE_DRAWING_SET = getString_u("toschart.control.menu.DrawingSubmenuCreator.SaveDrawingSet", "Save drawing set...");
    private static final String SAVE_AS = getString_u("toschart.control.menu.DrawingSubmenuCreator.SaveAs",
            "Save as new drawing set...");

    // buttons for confirm navigation dialog
    private static final String SAVE_DRAWING_SET_OPTION = getString_u("toschart.control.menu.DrawingSubmenuCreator.SaveDrawingSetOption", "Save drawing set");
    private static final String CONTINUE_ANYWAY_OPTION = getString_u("toschart.control.menu.DrawingSubmenuCreator.ContinueAnywayOption", "Continue anyway");
    /**
     * The array order fixes the indices returned by showConfirmNavigationDialog: 0 continues, 1
     * saves and 2 cancels. The switch statements in the create and switch listeners depend on 0
     * and 1, so reordering the array changes what each button does.
     */
    private static final String[] OPTIONS = {CONTINUE_ANYWAY_OPTION, SAVE_DRAWING_SET_OPTION, StringConstants.CANCEL_BUTTON};
    /**
     * Preselected button, so accepting the dialog by default continues without saving.
     */
    private static final String DEFAULT_OPTION = CONTINUE_ANYWAY_OPTION;
    private static final String CONFIRM_NAVIGATION_TITLE = getString_u(
            "toschart.control.menu.DrawingSubmenuCreator.ConfirmNavigationTitle", "Confirm navigation");
    private static final String UNSAVED_DRAWINGS_NOTIFICATION_MESSAGE = getString_u(
            "toschart.control.menu.DrawingSubmenuCreator.UnsavedDrawingsNotificationMessage", "This chart contains drawings from the previous version of thinkorswim. " +
                    "Consider saving them as a drawing set, otherwise they will be deleted.");
    /**
     * When this checkbox is ticked, the unsaved-drawings prompt is turned off for later
     * navigation.
     */
    private static final String DO_NOT_NOTIFY_ME_AGAIN_CHECKBOX = getString_u("toschart.control.menu.DrawingSubmenuCreator.DoNotNotifyMeAgainCheckbox", "Do not notify me again");

    /** Prevent from instantiating */
    private DrawingSubmenuCreator() {
    }

    /**
     * Wraps the list from createDrawingsMenu in one "Drawings" submenu, gives it the look-and-feel
     * drawings icon and appends it to the caller's list.
     */
    public static void addItem(List<JMenuItem> menu, Chart chart) {
        JMenu menuDrawing = MenuUtils.createMenu(DRAWINGS, createDrawingsMenu(chart));
        DrawingsLookAndFeel laf = chart.getContext().getLookAndFeel().getDrawingsLookAndFeel();
        menuDrawing.setIcon(laf.getDrawingsIcon());
        menu.add(menuDrawing);
    }

    /**
     * The list is rebuilt on every call, so each item reflects the storage and context state at
     * that moment.
     */
    public static List<JMenuItem> createDrawingsMenu(Chart chart) {
        List<JMenuItem> itemsList = new ArrayList<>();
        ChartContext context = chart.getContext();
        // This sync storage is shared by all set-related builders below.
        SyncDrawingStorage syncDrawingStorage = context.getDrawingStorage().getSyncDrawingStorage();
        // In alert wizard mode the set selector, the set management items and the delete-set menu
        // are all left out; only tools, undo/redo, removal and reset remain.
        if (!context.isAlertWizardMode()) {
            String selectSetMenuName = createSelectedDrawingSetMenuName(syncDrawingStorage);
            itemsList.add(MenuUtils.createMenu(selectSetMenuName, createSelectSetMenuItems(chart, syncDrawingStorage)));

            DrawingSetInfo selectedDrawingSetInfo = syncDrawingStorage.getSelectedDrawingSetInfo();
            // Shared or temporary sets get the Save item. Other sets get Rename and "Save as"
            // instead.
            if (isSharedOrTemporary(selectedDrawingSetInfo)) {
                itemsList.add(createSaveDrawingSetItem(syncDrawingStorage, chart));
            } else {
                itemsList.add(createRenameDrawingSetItem(syncDrawingStorage, chart));
                itemsList.add(createCopyDrawingSetItem(syncDrawingStorage, chart));
            }
            itemsList.add(createAddDrawingSetItem(syncDrawingStorage, chart));
            // A null entry is placed between groups of items here and in the steps below.
            itemsList.add(null);
        }
        itemsList.add(createDrawingToolsMenu(context));
        // Undo and redo are added only when MenuUtils reports that the popup menu is not disabled
        // for the event manager's chart.
        if (!MenuUtils.isPopupMenuDisabled(context.getEventManager().getChart())) {
            itemsList.add(null);
            itemsList.add(new JMenuItem(context.getUndoManager().getUndoAction()));
            itemsList.add(new JMenuItem(context.getUndoManager().getRedoAction()));
        }
        itemsList.add(null);
        itemsList.add(createRemoveDrawingsMenu(context));
        if (!context.isAlertWizardMode()) {
            itemsList.add(null);
            itemsList.add(createDeleteDrawingSetMenu(syncDrawingStorage, chart));
        }
        itemsList.add(null);
        itemsList.add(createResetToFactoryDefaultMenu(context));
        return itemsList;
    }

    /**
     * Example: if the selected set's UI name is "Swing", the result is "Drawing set: Swing"; with
     * no selected set it is "Drawing set: none".
     */
    static String createSelectedDrawingSetMenuName(SyncDrawingStorage syncDrawingStorage) {
        String setName = getSelectedDrawingSetName(syncDrawingStorage.getSelectedDrawingSetInfo());
        return String.format(SELECT_DRAWING_SET_MENU, setName);
    }

    /**
     * Unlike the menu name, the text for a shared or temporary set is only its UI name, with no
     * "Drawing set:" prefix.
     */
    static String createSelectedDrawingSetButtonText(SyncDrawingStorage syncDrawingStorage) {
        DrawingSetInfo selectedSet = syncDrawingStorage.getSelectedDrawingSetInfo();
        String setName = getSelectedDrawingSetName(selectedSet);
        if (isSharedOrTemporary(selectedSet)) {
            return setName;
        }
        return String.format(SELECT_DRAWING_SET_MENU, setName);
    }

    private static String getSelectedDrawingSetName(DrawingSetInfo selectedSet) {
        // Null means no set is selected.
        return selectedSet == null ? EMPTY_DRAWING_SET_NAME : DrawingStorage.getUiDrawingSetName(selectedSet);
    }

    static List<JMenuItem> createSelectSetMenuItems(Chart chart, SyncDrawingStorage syncDrawingStorage) {
        // Read once and compared with equals below to mark the current set.
        DrawingSetInfo selectedDrawingSetInfo = syncDrawingStorage.getSelectedDrawingSetInfo();

        List<JMenuItem> result = new ArrayList<>();
        List<JMenuItem> items = new ArrayList<>();
        // A single ButtonGroup spans all radio items, including items later moved into grouped
        // submenus, so at most one of them is selected.
        ButtonGroup group = new ButtonGroup();
        for (DrawingSetInfo drawingSet : syncDrawingStorage.getSymbolDrawingSets()) {
            // Shared and temporary sets are skipped, so when such a set is current, none of the
            // radio items is selected.
            if (isSharedOrTemporary(drawingSet))
                continue;
            String setName = DrawingStorage.getUiDrawingSetName(drawingSet);
            JRadioButtonMenuItem selectSetItem = new JRadioButtonMenuItem(setName);
            // The current set is shown bold and selected and gets no listener, so clicking it
            // again does nothing.
            if (drawingSet.equals(selectedDrawingSetInfo)) {
                selectSetItem.setSelected(true);
                selectSetItem.setFont(ContextMenuUtils.createBoldFont(selectSetItem.getFont()));
            } else {
                selectSetItem.addActionListener(createSwitchDrawingSetMenuListener(chart, syncDrawingStorage, drawingSet));
            }
            group.add(selectSetItem);
            // Default sets go first, in storage order, ahead of the sorted named sets.
            if (drawingSet.isDefault()) {
                result.add(selectSetItem);
            } else {
                items.add(selectSetItem);
            }
        }
        // Sorting uses plain String order, which is case-sensitive: "Zeta" sorts before "alpha"
        // because uppercase letters come first.
        items.sort(Comparator.comparing(AbstractButton::getText));
        result.addAll(splitItemsIntoGroupsIfNeeded(items));
        return result;
    }

    private static List<JMenuItem> splitItemsIntoGroupsIfNeeded(List<JMenuItem> items) {
        // GuiUtils.splitList maps string keys to lists of items, using the item text. A single key
        // means no grouping is needed, and the flat sorted list is returned unchanged.
        Map<String, List<JMenuItem>> itemsMap = GuiUtils.splitList(items, AbstractButton::getText);
        if (itemsMap.size() == 1) {
            return items;
        } else {
            // Otherwise each key becomes a submenu that holds its items, in the map's iteration
            // order.
            List<JMenuItem> result = new ArrayList<>(itemsMap.size());
            for (Map.Entry<String, List<JMenuItem>> entry : itemsMap.entrySet()) {
                JMenu group = new JMenu(entry.getKey());
                entry.getValue().forEach(group::add);
                result.add(group);
            }
            return result;
        }
    }

    private static JMenuItem createDrawingToolsMenu(ChartContext context) {
        // ToolsMenuUtils fills the menu's popup with tool entries. The icon is that of the tool
        // returned by the style settings' takeActiveTool.
        JMenu menu = new JMenu(DRAWING_TOOLS_MENU);
        ToolsMenuUtils.prepareDefaultToolsPopup(menu.getPopupMenu(), context);
        DrawingsLookAndFeel drawingsLaf = context.getLookAndFeel().getDrawingsLookAndFeel();
        menu.setIcon(drawingsLaf.getDrawingToolIcon(context.getStyleSettings().takeActiveTool()));
        return menu;
    }

    private static Optional<JMenuItem> createRemovalItem(ChartContext context,
                                                         Class<? extends Drawing> drawingClass)
    {
        // Returns an empty Optional when there is nothing to remove, so callers add items only for
        // classes that have drawings.
        boolean drawingsExist = containsDrawingsByClass(context.getDrawingStorage(), drawingClass);
        if (!drawingsExist) {
            return Optional.empty();
        }

        JMenuItem item = createBasicDrawingItem(drawingClass, context.getLookAndFeel().getDrawingsLookAndFeel());
        // Clicking removes the drawings of this class through the chart commands.
        item.addActionListener(e -> context.getCommands().removeDrawingByClass(drawingClass));
        return Optional.of(item);
    }

    private static JMenuItem createRemoveAllDrawingsItem(ChartContext context) {
        JMenuItem menuItem = new JMenuItem(MultipleDrawingMenuItemsCreator.CLEAR_DRAWING_SET);
        // Passes the base Drawing class instead of one subclass, so this single item covers every
        // drawing type rather than one.
        menuItem.addActionListener(e -> context.getCommands().removeDrawingByClass(Drawing.class));
        return menuItem;
    }

    private static Optional<JMenuItem> createResetDrawingDefaultItem(ChartContext context,
                                                                     Class<? extends Drawing> drawingClass) {
        // A non-null default for the class means its defaults were changed, and only then is a
        // reset item offered.
        boolean defaultChanged = context.getDefaultForDrawing(drawingClass) != null;
        if (!defaultChanged) {
            return Optional.empty();
        }

        JMenuItem item = createBasicDrawingItem(drawingClass, context.getLookAndFeel().getDrawingsLookAndFeel());
        item.addActionListener(e -> context.getCommands().clearDefaultForDrawing(drawingClass));
        return Optional.of(item);
    }

    private static JMenuItem createResetAllDrawingDefaultsItem(ChartContext context) {
        JMenuItem item = new JMenuItem(ALL_DRAWINGS);
        // Uses the same base-class argument to reset the defaults of every drawing type at once.
        item.addActionListener(e -> context.getCommands().clearDefaultForDrawing(Drawing.class));
        return item;
    }

    private static JMenuItem createBasicDrawingItem(Class<? extends Drawing> drawingClass,
                                                    DrawingsLookAndFeel laf) {
        JMenuItem item = new JMenuItem();
        // The text is the drawing's display name, and the icon comes from the tool that
        // Tool.findByClass finds for the class.
        item.setText(DrawingStorage.getDrawingName(drawingClass));
        item.setIcon(laf.getDrawingToolIcon(Tool.findByClass(drawingClass)));
        return item;
    }

    private static Stream<Class<? extends Drawing>> allowedDrawings(final ChartContext context) {
        // Keeps only tools whose class is Drawing or a subtype, and casts them with asSubclass so
        // the stream is typed. A new stream is returned on every call because a Java stream can be
        // traversed only once, so callers that scan twice call this method twice.
        return Stream.of(context.getTools())
                .map(Tool::getToolClass)
                .filter(Drawing.class::isAssignableFrom)
                .map(drawingClass -> drawingClass.asSubclass(Drawing.class));
    }

    static JMenuItem createRenameDrawingSetItem(SyncDrawingStorage syncDrawingStorage, Chart chart) {
        DrawingSetInfo drawingSet = syncDrawingStorage.getSelectedDrawingSetInfo();
        JMenuItem renameItem = new JMenuItem(RENAME_DRAWING_SET);
        if (drawingSet == null || drawingSet.isDefault()) { // set is absent or is not allowed to rename
            renameItem.setEnabled(false);
        } else {
            // The UI name is read when the item is clicked and passed to the rename dialog
            // together with the set's GUID.
            renameItem.addActionListener(e -> {
                String setName = DrawingStorage.getUiDrawingSetName(drawingSet);
                DrawingSetNameDialog.showRenameDialog(chart, drawingSet.getGuid(), setName);
            });
        }
        return renameItem;
    }

    static JMenuItem createAddDrawingSetItem(SyncDrawingStorage syncDrawingStorage, Chart chart) {
        JMenuItem createItem = new JMenuItem(CREATE_DRAWING_SET);
        // Read at build time; the listener keeps using this set even if the selection changes
        // before the click.
        DrawingSetInfo selectedDrawingSet = syncDrawingStorage.getSelectedDrawingSetInfo();
        if (selectedDrawingSet == null) {
            createItem.setEnabled(false);
        } else {
            createItem.addActionListener(e -> {
                // When the current set is temporary and notifications are on, the user must choose
                // first. Continue (index 0) opens the create dialog. Save (1) opens the save
                // dialog for the temporary set and does not create a new one. Any other result,
                // such as Cancel at 2, does nothing.
                if (needConfirmDialog(selectedDrawingSet)) {
                    switch (showConfirmNavigationDialog(chart.getParentWindow())) {
                        case 0:
                            DrawingSetNameDialog.showCreateDialog(chart);
                            break;
                        case 1:
                            DrawingSetNameDialog.showSaveDialog(chart, selectedDrawingSet.getGuid());
                            break;
                        default:
                            // nothing
                    }
                } else {
                    DrawingSetNameDialog.showCreateDialog(chart);
                }
            });
        }
        return createItem;
    }

    /**
     * Creates "Delete drawing set" menu with submenu items for every removable (non-default, non-shared,
     * non-temporary) set attached to the current symbol
     */
    static JMenu createDeleteDrawingSetMenu(SyncDrawingStorage syncDrawingStorage, Chart chart) {
        List<JMenuItem> items = new ArrayList<>();
        for (DrawingSetInfo drawingSet : syncDrawingStorage.getSymbolDrawingSets()) {
            if (drawingSet.isDefault() || isSharedOrTemporary(drawingSet))
                continue; // only removable drawing sets are listed
            // The name is taken once and used both as the item text and in the confirmation
            // message.
            String setName = DrawingStorage.getUiDrawingSetName(drawingSet);
            JMenuItem deleteSetItem = new JMenuItem(setName);
            deleteSetItem.addActionListener(e -> {
                // The set is removed by GUID only after the user confirms in a dialog parented to
                // the chart panel.
                boolean deletionConfirmed = DialogUtils.showConfirmDialog(chart.getChartPanel(),
                        String.format(DELETE_DRAWING_SET_CONFIRM, setName),
                        DELETE_DRAWING_SET_TITLE);
                if (deletionConfirmed) {
                    syncDrawingStorage.removeDrawingSet(drawingSet.getGuid());
                }
            });
            items.add(deleteSetItem);
        }
        // Sorted and grouped the same way as the select-set items, so both menus list sets in the
        // same order.
        items.sort(Comparator.comparing(AbstractButton::getText));
        JMenu deleteSetMenu = new JMenu(DELETE_DRAWING_SET_MENU);
        splitItemsIntoGroupsIfNeeded(items).forEach(deleteSetMenu::add);
        // With no removable sets the menu is disabled instead of being shown empty; the count
        // includes group submenus.
        if (deleteSetMenu.getItemCount() == 0) {
            deleteSetMenu.setEnabled(false);
        }
        return deleteSetMenu;
    }

    /**
     * Creates menu item for removing currently opened temporary drawing set
     */
    public static JMenuItem createDeleteTemporaryDrawingSetItem(SyncDrawingStorage syncDrawingStorage, Chart chart) {
        JMenuItem deleteItem = new JMenuItem(DELETE_TEMPORARY_DRAWING_SET);
        // The temporary check and the confirmation run when the item is clicked, so the selection
        // is read then, not when the item was built.
        deleteItem.addActionListener(e -> showDeleteTemporaryDrawingSetDialog(syncDrawingStorage, chart));
        return deleteItem;
    }

    public static void showDeleteTemporaryDrawingSetDialog(SyncDrawingStorage syncDrawingStorage, Chart chart) {
        DrawingSetInfo selectedDrawingSet = syncDrawingStorage.getSelectedDrawingSetInfo();
        // Checks the set selected at call time. If it is not temporary, nothing is shown or
        // removed; only a warning is logged.
        if (!isTemporary(selectedDrawingSet)) {
            log.warn("Drawing set is not temporary: " + selectedDrawingSet);
            return;
        }

        // The temporary set is removed by GUID only if the user confirms.
        boolean deletionConfirmed = DialogUtils.showConfirmDialog(chart.getChartPanel(),
                DELETE_TEMPORARY_DRAWING_SET_CONFIRM,
                DELETE_TEMPORARY_DRAWING_SET_TITLE);
        if (deletionConfirmed) {
            syncDrawingStorage.removeDrawingSet(selectedDrawingSet.getGuid());
        }
    }

    /**
     * Creates menu item for saving currently opened shared or temporary drawing set
     *
     * The item is disabled if there is no current drawing set or it is neither shared nor temporary
     */
    static JMenuItem createSaveDrawingSetItem(SyncDrawingStorage syncDrawingStorage, Chart chart) {
        DrawingSetInfo drawingSet = syncDrawingStorage.getSelectedDrawingSetInfo();
        JMenuItem menuItem = new JMenuItem(SAVE_DRAWING_SET);
        if (drawingSet == null) {
            menuItem.setEnabled(false);
        } else if (!isSharedOrTemporary(drawingSet)) {
            menuItem.setEnabled(false);
        } else {
            // Passes the GUID captured at build time to the save dialog.
            menuItem.addActionListener(e -> DrawingSetNameDialog.showSaveDialog(chart, drawingSet.getGuid()));
        }

        return menuItem;
    }

    private static JMenu createResetToFactoryDefaultMenu(ChartContext context) {
        JMenu resetDefaultsMenu = new JMenu(StringConstants.RESET_TO_FACTORY_DEFAULT);
        // The menu is enabled when at least one allowed drawing class has a non-null default;
        // anyMatch stops at the first match.
        boolean menuEnabled = allowedDrawings(context)
                .map(context::getDefaultForDrawing)
                .anyMatch(Objects::nonNull);
        if (menuEnabled) {
            // "All drawings" comes first, then one item for each class with a changed default, in
            // tool order.
            resetDefaultsMenu.add(createResetAllDrawingDefaultsItem(context));
            allowedDrawings(context)
                    .map(drawingClass -> createResetDrawingDefaultItem(context, drawingClass))
                    .forEach(optionalItem -> optionalItem.ifPresent(resetDefaultsMenu::add));
        } else {
            resetDefaultsMenu.setEnabled(false);
        }
        return resetDefaultsMenu;
    }

    private static JMenu createRemoveDrawingsMenu(ChartContext context) {
        JMenu removeMenu = new JMenu(REMOVE_DRAWINGS);
        // The menu is enabled only if some allowed class has drawings and a set is selected.
        boolean menuEnabled = allowedDrawings(context)
                .anyMatch(drawingClass -> containsDrawingsByClass(context.getDrawingStorage(),
                        drawingClass));
        if (menuEnabled) {
            // Item order is: remove all, old drawings, then one item for each class that has
            // drawings, in tool order.
            removeMenu.add(createRemoveAllDrawingsItem(context));
            removeMenu.add(MultipleDrawingMenuItemsCreator.createDeleteOldDrawingItem(context, OLD_DRAWINGS));
            allowedDrawings(context)
                    .map(drawingClass -> createRemovalItem(context, drawingClass))
                    .forEach(optionalItem -> optionalItem.ifPresent(removeMenu::add));
        } else {
            removeMenu.setEnabled(false);
        }
        return removeMenu;
    }

    private static boolean containsDrawingsByClass(DrawingStorage drawingStorage,
                                                   Class<? extends Drawing> drawingClass) {
        // Without a selected set this returns false whatever the storage holds, and
        // isPresentByClass is not called.
        boolean hasSelectedSet = drawingStorage.getSyncDrawingStorage().getSelectedDrawingSetInfo() != null;
        return hasSelectedSet
                && drawingStorage.isPresentByClass(drawingClass);
    }

    /**
     * Creates menu item for saving currently opened drawing set into another (new)
     *
     * The item is disabled if there is no current drawing set or it is shared or temporary
     */
    static JMenuItem createCopyDrawingSetItem(SyncDrawingStorage syncDrawingStorage, Chart chart) {
        DrawingSetInfo drawingSet = syncDrawingStorage.getSelectedDrawingSetInfo();
        JMenuItem menuItem = new JMenuItem(SAVE_AS);
        if (drawingSet == null) {
            menuItem.setEnabled(false);
        } else if (isSharedOrTemporary(drawingSet)) {
            menuItem.setEnabled(false);
        } else {
            menuItem.addActionListener(e -> {
                // The copy dialog receives only the chart, not the GUID of the selected set.
                DrawingSetNameDialog.showCopyDialog(chart);
            });
        }
        return menuItem;
    }


    private static ActionListener createSwitchDrawingSetMenuListener(Chart chart, SyncDrawingStorage drawingStorage, DrawingSetInfo drawingSet) {
        // Captures the set selected when the menu is built. The confirmation check and the save
        // target use this snapshot, while drawingSet is the set to switch to.
        DrawingSetInfo selectedDrawingSet = drawingStorage.getSelectedDrawingSetInfo();
        return actionEvent -> {
            if (needConfirmDialog(selectedDrawingSet)) {
                assert selectedDrawingSet != null;
                // Continue (0) switches without saving. Save (1) opens the save dialog for the
                // temporary set and does not switch. Any other result leaves the selection
                // unchanged.
                switch (showConfirmNavigationDialog(chart.getParentWindow())) {
                    case 0: drawingStorage.selectDrawingSet(drawingSet.getGuid());
                        break;
                    case 1: DrawingSetNameDialog.showSaveDialog(chart, selectedDrawingSet.getGuid());
                        break;
                }
            } else {
                drawingStorage.selectDrawingSet(drawingSet.getGuid());
            }
        };
    }

    private static boolean needConfirmDialog(DrawingSetInfo selectedDrawingSet) {
        // Both conditions must hold: the set is temporary, and the prompt has not been turned off
        // in GeneralChartsProperties.
        return isTemporary(selectedDrawingSet)
               && GeneralChartsProperties.getInstance().isNotifyOfUnsavedDrawings();
    }

    /**
     * Shows confirm dialog before navigating away from an unsaved drawing set
     *
     * @return index of the selected option among {@link #OPTIONS}
     */
    private static int showConfirmNavigationDialog(Window parent) {
        TitledMessage titledMessage = new TitledMessage(CONFIRM_NAVIGATION_TITLE, UNSAVED_DRAWINGS_NOTIFICATION_MESSAGE);
        JCheckBox disableNotificationsCheckbox = new JCheckBox(DO_NOT_NOTIFY_ME_AGAIN_CHECKBOX);
        // The message array shows the titled text above the checkbox in a single option dialog.
        Object[] message = {titledMessage, disableNotificationsCheckbox};
        int selectedOption = Dialogs.showOption(parent,
                message,
                CONFIRM_NAVIGATION_TITLE,
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                OPTIONS,
                DEFAULT_OPTION);
        // The checkbox state is stored whichever button is chosen, Cancel included. A ticked box
        // stores false, so needConfirmDialog skips the prompt afterwards; an unticked box stores
        // true.
        GeneralChartsProperties.getInstance().setNotifyOfUnsavedDrawings(!disableNotificationsCheckbox.isSelected());
        return selectedOption;
    }
}
