/*
 * Renders list cells with an extra hint icon label at the east edge, whose icon each subclass
 * supplies per value through getHintIcon; isHintIconArea tells whether a click falls on that icon.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.tos.gui.widgets.ListCellWithIconsRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

public abstract class ListCellWithHintIconRenderer extends ListCellWithIconsRenderer {

    private final JLabel hintLabel = new JLabel("");

    protected ListCellWithHintIconRenderer(Icon leftIcon, int borderSize) {
        super(leftIcon, borderSize);
        add(hintLabel, BorderLayout.EAST);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        hintLabel.setIcon(getHintIcon(value));

        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

    protected abstract Icon getHintIcon(Object value);

    public boolean isHintIconArea(MouseEvent event, int listWidth) {
        Icon icon = hintLabel.getIcon();
        // Recomputes the icon for the row under the pointer, because the label only holds the icon
        // of the last rendered cell.
        if (event.getSource() instanceof JList) {
            JList list = (JList) event.getSource();
            int index = list.locationToIndex(event.getPoint());
            icon = index >= 0 ? getHintIcon(list.getModel().getElementAt(index)) : null;
        }
        // True only when there is an icon and the click lies within its width of the right edge; a
        // list width of 200 and a 16-pixel icon match x from 184 up.
        return icon != null && event.getX() >= listWidth - icon.getIconWidth();
    }
}
