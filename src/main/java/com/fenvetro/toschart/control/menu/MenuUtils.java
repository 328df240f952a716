package com.fenvetro.toschart.control.menu;

import com.fenvetro.toschart.core.Chart;

import java.awt.Font;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Menu utility class.
 */
public class MenuUtils {

    private MenuUtils() {
    }

    /**
     * A null entry in items becomes a separator, which pairs with addSeparator; every other entry
     * is added as is.
     */
    static JMenu createMenu(String text, List<JMenuItem> items) {
        JMenu menu = new JMenu(text);
        for (JMenuItem item : items) {
            if (item == null) {
                menu.addSeparator();
            } else {
                menu.add(item);
            }
        }
        return menu;
    }

    public static void addSeparator(List<JMenuItem> menu) {
        // The null is a marker, so the list passed here must accept null and should be fed to
        // createMenu.
        menu.add((JMenuItem) null);
    }

    /**
     * Create non-functional configuration item.
     *
     * @param setName    configuration name
     * @return non-functional menu item
     */
    static JMenuItem createConfigurationItem(String setName) {
        JMenuItem item = new JMenuItem();
        // A null name gives a hidden placeholder item rather than null, so callers can always add
        // the result.
        if (setName != null) {
            item.setText(setName);
            Font font = item.getFont();
            item.setFont(font.deriveFont(Font.BOLD | Font.ITALIC));
            // The item is disabled so that it shows as a bold italic label and cannot be chosen.
            item.setEnabled(false);
        } else {
            item.setVisible(false);
        }
        return item;
    }

    /**
     * Creates sets submenu from preloaded map
     *
     * @param menuName name of the created menu
     * @param nameMap  item names grouped by group name
     * @param creator  creator of the items' action listeners
     * @return sets submenu
     */
    public static JMenu createSetsSubmenu(String menuName, Map<String, List<String>> nameMap, ActionListenerCreator creator) {
        JMenu menu = new JMenu(menuName);
        // An empty map gives a disabled menu with no children.
        menu.setEnabled(!nameMap.isEmpty());

        // a single group is not put in its own submenu (it would be the only item there)
        boolean plainMenu = nameMap.size() < 2;

        for (Map.Entry<String, List<String>> nameEntry : nameMap.entrySet()) {
            JMenu subMenu = menu;
            // With one group, its items go straight into the top menu; with two or more groups,
            // each group gets its own submenu.
            if (!plainMenu) {
                subMenu = new JMenu(nameEntry.getKey());
                menu.add(subMenu);
            }
            List<String> menuItemNames = nameEntry.getValue();
            for (String menuItemName : menuItemNames) {
                JMenuItem item = new JMenuItem(menuItemName);
                // Every item gets a new listener from the creator; listeners are not shared
                // between items.
                item.addActionListener(creator.createActionListener());
                subMenu.add(item);
            }
        }
        return menu;
    }

    /**
     * Returns <code>true</code> if popup menu should be disabled.
     * Some TOS modes provide simplified UI, and popup menu usually should not work there.
     *
     * @return true if popup menu should be disabled
     */
    static boolean isPopupMenuDisabled(Chart chart) {
        // The popup is disabled only in product curve mode.
        return chart.getContext().isProductCurveMode();
    }

}
