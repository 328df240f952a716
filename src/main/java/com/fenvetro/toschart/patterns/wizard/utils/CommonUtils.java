/*
 * Builds a Swing popup menu with one entry for each PatternItemType that the given pattern
 * accepts. Choosing an entry adds an item to the pattern.
 */
package com.fenvetro.toschart.patterns.wizard.utils;

import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem;
import com.fenvetro.toschart.patterns.wizard.model.PatternItemType;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CommonUtils {

    private CommonUtils() {
    }

    public static JPopupMenu createAddPatternItemMenu(CandlestickPattern pattern) {
        JPopupMenu popupMenu = new JPopupMenu();
        for (PatternItemType type : PatternItemType.values()) {
            // The item is created while the menu is built, so checkAdd judges the same instance
            // that the action later adds. Types the pattern rejects get no entry, so the menu can
            // be empty.
            PatternItem newPatternItem = type.create();
            if (pattern.checkAdd(newPatternItem)) {
                JMenuItem menuItem = new JMenuItem(type.getText());
                menuItem.addActionListener(e -> pattern.add(newPatternItem));
                popupMenu.add(menuItem);
            }
        }
        return popupMenu;
    }
}
