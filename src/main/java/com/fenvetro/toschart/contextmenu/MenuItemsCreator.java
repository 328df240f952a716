package com.fenvetro.toschart.contextmenu;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Builds one menu entry per action: a plain item for exactly one model, otherwise a submenu
 * listing every model. Subclasses supply the labels.
 */
public abstract class MenuItemsCreator<M> {

    public JMenuItem createFunctionMenuItem(List<M> models, Consumer<M> action, String actionName) {
        // The default creator makes a plain JMenuItem for each model.
        return createFunctionMenuItem(models, action, m -> new JMenuItem(), actionName);
    }

    /**
     * Returns a {@link JMenuItem} based on the given models and action. If passed model list contains only one item,
     * new {@link JMenuItem} with {@code actionName} and the given model display name will be returned.
     * Otherwise a new {@link JMenu} item will be created.
     *
     * @param models a list of models passed to created item action.
     * @param action item action.
     * @param itemCreator item creator must return a new instance of {@link JMenuItem} or its subclasses.
     * @param actionName action name.
     */
    public JMenuItem createFunctionMenuItem(List<M> models,
                                            Consumer<M> action,
                                            Function<M, JMenuItem> itemCreator,
                                            String actionName)
    {
        // Any size other than one, including an empty list, takes the submenu path. An empty list
        // yields an empty submenu.
        if (models.size() == 1) {
            M model = models.get(0);
            String text = createSingleItemName(actionName, model);
            return createMenuItem(model, itemCreator, text, action);
        }

        JMenu submenu = new JMenu(createSubmenuName(actionName));
        for (M model : models) {
            JMenuItem item = createMenuItem(model, itemCreator, createSubmenuItemName(model), action);
            submenu.add(item);
        }
        return submenu;
    }

    /**
     * Creates menu item name for single item menu.
     */
    protected abstract String createSingleItemName(String actionName, M model);

    /**
     * Creates menu name for sub menu listing models.
     */
    protected abstract String createSubmenuName(String actionName);

    /**
     * Creates menu item text for submenu based on the passed model.
     */
    protected abstract String createSubmenuItemName(M model);

    private static <M> JMenuItem createMenuItem(M model,
                                                Function<M, JMenuItem> itemCreator,
                                                String text,
                                                Consumer<M> action)
    {
        // The text set below replaces any text the creator set. The listener is added to whatever
        // listeners the creator attached.
        JMenuItem menuItem = itemCreator.apply(model);
        menuItem.setText(text);
        // Each listener captures its own model, so choosing a submenu entry acts on that model
        // only.
        menuItem.addActionListener(e -> action.accept(model));
        return menuItem;
    }

}
