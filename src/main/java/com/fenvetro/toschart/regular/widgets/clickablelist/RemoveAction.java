/*
 * Swing action labelled with a localized Remove text. Firing it removes the given element from the
 * list's DefaultListModel, matched by equals, taking the first match only and doing nothing if the
 * element is absent.
 */
package com.fenvetro.toschart.regular.widgets.clickablelist;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RemoveAction<T> extends AbstractAction {

    private static final String REMOVE_ACTION = LocalizerHook.getString_u("toschart.regular.widgets.clickablelist.RemoveAction.RemoveAction", "Remove");

    private final ListComponent<T> list;
    private final T element;

    public RemoveAction(ListComponent<T> list, T element) {
        super(REMOVE_ACTION);

        this.list = list;
        this.element = element;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        list.getModel().removeElement(element);
    }
}
