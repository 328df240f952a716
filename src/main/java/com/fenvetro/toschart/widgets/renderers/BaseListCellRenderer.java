package com.fenvetro.toschart.widgets.renderers;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * The default list cell renderer, typed to hand back its label so subclasses can adjust the text
 * and icon of a cell.
 */
public class BaseListCellRenderer extends DefaultListCellRenderer {

    @Override
    public JLabel getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                               boolean cellHasFocus) {
        return (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
