// Stand-in for the trading platform's list renderer colouring helper.
package com.fenvetro.tos.gui.widgets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * Gives a custom list cell renderer the list's selection colours and focus border.
 */
public final class CustomListCellRendererUtil {

    private CustomListCellRendererUtil() {
    }

    public static void processSelectionAndFocus(JComponent renderer, boolean isSelected, JList<?> list, boolean cellHasFocus) {
        renderer.setOpaque(true);
        renderer.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        renderer.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        javax.swing.border.Border focus = UIManager.getBorder("List.focusCellHighlightBorder");
        renderer.setBorder(cellHasFocus && focus != null ? focus : BorderFactory.createEmptyBorder(1, 1, 1, 1));
    }
}
