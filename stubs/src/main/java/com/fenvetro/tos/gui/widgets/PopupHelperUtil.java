// Stand-in for the trading platform's popup menu builder.
package com.fenvetro.tos.gui.widgets;

import java.awt.Component;
import java.util.Collection;

import javax.swing.JPopupMenu;

/**
 * Builds popup menus from item lists.
 */
public final class PopupHelperUtil {

    private PopupHelperUtil() {
    }

    /** @return a popup with the items in order; a null item becomes a separator */
    public static JPopupMenu createPopup(Collection<? extends Component> items) {
        JPopupMenu popup = new JPopupMenu();
        for (Component item : items) {
            if (item == null)
                popup.addSeparator();
            else
                popup.add(item);
        }
        return popup;
    }
}
