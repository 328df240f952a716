/*
 * Popup menu action with a localized "Edit properties..." label. When performed, it calls the
 * factory's edit for the list and element it was created with. DefaultCellFactory.createPopup
 * creates one per popup, next to a remove action.
 */
package com.fenvetro.toschart.regular.widgets.clickablelist;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EditAction<T> extends AbstractAction {
    private static final String EDIT_PROPERTIES_ACTION =
            LocalizerHook.getString_u("toschart.regular.widgets.clickablelist.EditAction.EditPropertiesAction",
                    "Edit properties...");

    private final DefaultCellFactory<T> factory;
    private final ListComponent<T> list;
    private final T element;

    public EditAction(DefaultCellFactory<T> factory, ListComponent<T> list, T element) {
        super(EDIT_PROPERTIES_ACTION);
        this.factory = factory;
        this.list = list;
        this.element = element;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        factory.edit(list, element);
    }
}
