/*
 * Builds the two popup menus of the MyTools editor: one that edits the selected button (rename,
 * change action, delete) and one that adds a new button. Both menus reuse the same submenu tree of
 * drawing tools, studies, study sets and style sets, built by createAddToolMenuItems. The
 * MyToolsMenuListenerCreator passed in decides whether a chosen entry is appended to the model or
 * replaces the selected item. Every action goes through MyToolsEditorModel, so the edit menu's
 * actions need a selection set beforehand, since getSelected, replaceSelected and removeSelected
 * throw otherwise. A null entry in an item list marks a separator.
 */
package com.fenvetro.toschart.core.mytools.view;

import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.StudiesMenu;
import com.fenvetro.toschart.control.menu.ActionListenerProvider;
import com.fenvetro.toschart.control.menu.MenuManager;
import com.fenvetro.toschart.control.menu.MenuUtils;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.core.mytools.MyToolsContextProvider;
import com.fenvetro.toschart.core.mytools.model.LoadItem;
import com.fenvetro.toschart.core.mytools.model.ToolItem;
import com.fenvetro.toschart.widgets.ChooseNameDialog;
import com.fenvetro.toschart.widgets.validation.ValidateLength;
import com.fenvetro.toschart.widgets.validation.Validator;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Creates menu for edit-mode of MyTools panel.
 */
class MyToolsEditorMenuProviderImpl implements MyToolsEditorMenuProvider {

    private static final String RENAME_BUTTON_MENU =
        LocalizerHook.getString_u("toschart.core.mytools.view.MyToolsEditorMenuProviderImpl.RenameButtonMenu", "Rename button");

    private static final String CHANGE_BUTTON_ACTION_MENU =
        LocalizerHook.getString_u("toschart.core.mytools.view.MyToolsEditorMenuProviderImpl.ChangeButtonActionMenu",
            "Change button action");

    private static final String DELETE_BUTTON_MENU =
        LocalizerHook.getString_u("toschart.core.mytools.view.MyToolsEditorMenuProviderImpl.DeleteButtonMenu", "Delete button");

    private static final String DRAWING_TOOL_MENU =
        LocalizerHook.getString_u("toschart.core.mytools.view.MyToolsEditorMenuProviderImpl.DrawingToolMenu", "Drawing tool");

    private static final String RENAME_BUTTON_PREFIX =
        LocalizerHook.getString_u("toschart.core.mytools.view.MyToolsEditorMenuProviderImpl.RenameButtonPrefix", "Button");

    /**
     * Upper bound handed to ValidateLength when the rename dialog checks the new name.
     */
    private static final int MAX_NAME_LENGTH = 100;

    /**
     * Supplies the tools, user studies and study or style sets listed in the menus, and is also
     * passed to the rename dialog.
     */
    private final MyToolsContextProvider provider;

    /**
     * Editor model that every menu action changes; its selection decides which button rename,
     * change and delete act on.
     */
    private final MyToolsEditorModel model;

    public MyToolsEditorMenuProviderImpl(MyToolsEditorModel model, MyToolsContextProvider provider) {
        this.model = model;
        this.provider = provider;
    }

    @Override
    public JPopupMenu createEditMyToolMenu() {
        // The items are rebuilt on every call, so the enabled state of delete matches the item
        // count at the moment the popup is created.
        List<JMenuItem> menu = createEditMyToolMenuItems();
        return PopupHelperUtil.createPopup(menu);
    }

    @Override
    public JPopupMenu createAddToolMenu() {
        // With this creator each chosen entry is appended after the existing items instead of
        // replacing one.
        List<JMenuItem> menu = createAddToolMenuItems(new AddMyToolListenerCreator());
        return PopupHelperUtil.createPopup(menu);
    }

    /**
     * Creates menu for editing MyTools toolbar buttons.
     */
    private List<JMenuItem> createEditMyToolMenuItems() {
        List<JMenuItem> editMyToolMenu = new ArrayList<>(3);
        JMenuItem rename = new JMenuItem(RENAME_BUTTON_MENU);
        rename.addActionListener((e) -> {
            // The name is read when the item is clicked, not when the menu is built, so it matches
            // the item selected at that moment.
            String name = model.getSelected().getName();

            // The dialog is anchored on the component that opened this popup, found by walking up
            // from the clicked menu item.
            Component invoker = getMenuItemInvoker((JMenuItem) e.getSource());
            Validator validator = new Validator(new ValidateLength(MAX_NAME_LENGTH));
            // The dialog gets an empty list as its second argument, the current name as its
            // starting text, and a validator that limits the name to MAX_NAME_LENGTH characters.
            String newName = ChooseNameDialog.show((JComponent) invoker, Collections.<String>emptyList(), name, validator,
                    RENAME_BUTTON_MENU, RENAME_BUTTON_PREFIX, provider, ChooseNameDialog.RENAME_BUTTON_TEXT);

            // A null result or an unchanged name leaves the model alone, so no replace happens
            // when nothing would change.
            if (newName != null && !newName.equals(name)) {
                model.renameSelected(newName);
            }
        });

        editMyToolMenu.add(rename);
        editMyToolMenu.add(null); // separator

        JMenu changeButtonAction = new JMenu(CHANGE_BUTTON_ACTION_MENU);
        // Same submenu tree as the add menu, but these listeners swap the selected item in place,
        // so the button keeps its position.
        List<JMenuItem> addToolMenu = createAddToolMenuItems(new MyToolsMenuListenerCreator() {
            @Override
            public ActionListener createToolListener(final Tool tool) {
                return (e) ->
                        model.replaceSelected(new ToolItem(tool));
            }

            @Override
            public ActionListener createLoadListener(final LoadItem.LoadType type) {
                return (e) -> {
                    // The clicked entry's action command is used as both the name and the third
                    // argument of the new LoadItem.
                    final String name = e.getActionCommand();
                    model.replaceSelected(new LoadItem(name, type, name));

                };
            }
        });
        // Copies the returned items into the submenu, turning null markers into real separators.
        for (JMenuItem item : addToolMenu) {
            if (item == null) {
                changeButtonAction.addSeparator();
            } else {
                changeButtonAction.add(item);
            }
        }
        editMyToolMenu.add(changeButtonAction);
        editMyToolMenu.add(null); // separator

        JMenuItem delete = new JMenuItem(DELETE_BUTTON_MENU);
        // With a single item the delete entry is disabled, so this menu can never empty the
        // toolbar; with two or more it is enabled.
        delete.setEnabled(model.getItems().size() > 1); // can't remove last button
        delete.addActionListener(e -> model.removeSelected());
        editMyToolMenu.add(delete);
        return editMyToolMenu;
    }

    /**
     * Creates menu for adding new MyTools toolbar buttons.
     * It can be used for different purposes, but now it is used for adding/editing items.
     */
    private List<JMenuItem> createAddToolMenuItems(MyToolsMenuListenerCreator creator) {
        // Holds four submenus in a fixed order: drawing tools, studies, study sets, then style
        // sets.
        List<JMenuItem> addToolItems = new ArrayList<>(4);
        JMenu drawings = new JMenu(DRAWING_TOOL_MENU);
        // One entry per tool from the provider, labelled with the tool's name, each with its own
        // listener bound to that tool.
        for (Tool tool : provider.getTools()) {
            JMenuItem toolItem = new JMenuItem(tool.getName());
            toolItem.addActionListener(creator.createToolListener(tool));
            drawings.add(toolItem);
        }

        addToolItems.add(drawings);

        // Create studies menu
        JMenu studies = new JMenu(LoadItem.LoadType.STUDY.getMenuName());
        // All study entries share one listener from the creator, which takes the study name from
        // the event's action command.
        ActionListenerProvider studyCreator =
                new ActionListenerProvider(creator.createLoadListener(LoadItem.LoadType.STUDY));
        // Registers the provider's current user studies with StudiesMenu on every build, before
        // the studies submenu is filled.
        StudiesMenu.initUserDefinedStudies(provider.getUserStudies());
        MenuManager.fillStudiesMenu(studies, studyCreator);

        addToolItems.add(studies);

        // Create study sets menu
        ActionListenerProvider studySetCreator =
                new ActionListenerProvider(creator.createLoadListener(LoadItem.LoadType.STUDY_SET));
        JMenu studySets = MenuUtils.createSetsSubmenu(LoadItem.LoadType.STUDY_SET.getMenuName(),
                provider.getStudySets(), studySetCreator);
        addToolItems.add(studySets);

        // Create style sets menu
        ActionListenerProvider styleSetCreator =
                new ActionListenerProvider(creator.createLoadListener(LoadItem.LoadType.STYLE_SET));
        JMenu styleSets = MenuUtils.createSetsSubmenu(LoadItem.LoadType.STYLE_SET.getMenuName(),
                provider.getStyleSets(), styleSetCreator);
        // Public style sets become a nested submenu only when the map is non-empty; the separator
        // is added only if the style sets menu already has entries, so it never starts with a
        // separator.
        Map<String, List<String>> publicStyleSets = provider.getPublicStyleSets();
        if (!publicStyleSets.isEmpty()) {
            String menuName = LoadItem.LoadType.PUBLIC_STYLE_SET.getMenuName();
            ActionListenerProvider actionListenerProvider = new ActionListenerProvider(
                    creator.createLoadListener(LoadItem.LoadType.PUBLIC_STYLE_SET));
            if (styleSets.getItemCount() > 0) {
                styleSets.addSeparator();
            }
            styleSets.add(MenuUtils.createSetsSubmenu(menuName, publicStyleSets, actionListenerProvider));
            // Forces the style sets submenu enabled once it holds the public sets, whatever state
            // createSetsSubmenu left it in.
            styleSets.setEnabled(true);
        }
        addToolItems.add(styleSets);
        return addToolItems;
    }

    /**
     * Walks up the parent chain from the menu item to the first enclosing JPopupMenu and returns
     * that popup's invoker, or null if there is none.
     */
    private static Component getMenuItemInvoker(JMenuItem menuItem) {
        for (Container container = menuItem; container != null; container = container.getParent()) {
            if (container instanceof JPopupMenu) {
                return ((JPopupMenu) container).getInvoker();
            }
        }

        return null;
    }

    // Listener creator used for creating menu for adding new items
    private class AddMyToolListenerCreator implements MyToolsMenuListenerCreator {
        /**
         * Tool entries append a ToolItem; load entries append a LoadItem named by the clicked
         * entry's action command.
         */
        @Override
        public ActionListener createToolListener(final Tool tool) {
            return (e) -> model.addItem(new ToolItem(tool));
        }

        @Override
        public ActionListener createLoadListener(final LoadItem.LoadType type) {
            return (e) -> {
                final String name = e.getActionCommand();
                model.addItem(new LoadItem(name, type, name));
            };
        }
    }

}
