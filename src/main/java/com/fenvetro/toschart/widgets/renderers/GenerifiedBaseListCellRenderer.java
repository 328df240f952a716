package com.fenvetro.toschart.widgets.renderers;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A {@link BaseListCellRenderer} for lists of T: the cell shows the value's toString until a
 * subclass changes the label it gets from super.
 */
public class GenerifiedBaseListCellRenderer<T> implements ListCellRenderer<T> {

    private final BaseListCellRenderer delegate = new BaseListCellRenderer();

    @Override
    public JLabel getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected,
                                               boolean cellHasFocus) {
        return delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
