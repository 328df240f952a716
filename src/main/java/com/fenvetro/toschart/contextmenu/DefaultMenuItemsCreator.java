/*
 * Builds menu texts from a model-name function: a single model gives "actionName name", a submenu
 * is titled "actionName..." and each submenu entry shows only the model name, so "Hide" with a
 * model named "SMA" reads "Hide SMA".
 */
package com.fenvetro.toschart.contextmenu;

import java.util.function.Function;

public class DefaultMenuItemsCreator<M> extends MenuItemsCreator<M> {

    private final Function<M, String> modelNameCreator;

    public DefaultMenuItemsCreator(Function<M, String> modelNameCreator) {
        this.modelNameCreator = modelNameCreator;
    }

    @Override
    protected String createSingleItemName(String actionName, M model) {
        return actionName + " " + modelNameCreator.apply(model);
    }

    @Override
    protected String createSubmenuName(String actionName) {
        return actionName + "...";
    }

    @Override
    protected String createSubmenuItemName(M model) {
        return modelNameCreator.apply(model);
    }
}
