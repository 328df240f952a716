/*
 * Renders Named list values by their names. It takes the styled label from the generic renderer
 * and replaces only its text.
 */
package com.fenvetro.toschart.widgets.renderers;

import com.fenvetro.toschart.core.Named;

import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows each {@link Named} value by its name.
 */
public class RendererOfNamedCell<T extends Named> extends GenerifiedBaseListCellRenderer<T> {

    @Override
    public JLabel getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected,
                                               boolean cellHasFocus) {
        JLabel label = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // A null value shows as an empty cell instead of failing on getName.
        label.setText(value == null ? "" : value.getName());
        return label;
    }
}
