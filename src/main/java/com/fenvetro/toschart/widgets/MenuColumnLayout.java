package com.fenvetro.toschart.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Checks if JPopupMenu it is too high for the current screen and if so breakdowns it to two columns.<br>
 * Must be set right after construction of a JPopupMenu.<br>
 */
public class MenuColumnLayout extends GridBagLayout {
    /**
     * Part of the screen height a menu may take before it is split into two columns.<br>
     */
    private static final double SCREEN_SIZE_PERCENT = 0.9;

    /**
     * The split decision is made once, on the first preferredLayoutSize. Components added later
     * are not re-split.
     */
    private boolean needLayout = true;
    private final int maxHeight;

    public MenuColumnLayout(int maxHeight) {
        this.maxHeight = maxHeight;
    }


    @Override
    public Dimension preferredLayoutSize(Container parent) {
        if (needLayout) {
            int height = 0;
            // Invisible components are counted too.
            for (Component component : parent.getComponents()) {
                height += component.getPreferredSize().height;
            }
            // For example, maxHeight 900 with items summing to 1000 gives two columns.
            if (height > maxHeight) {
                makeTwoColumns(parent);
            } else {
                makeOneColumn(parent);
            }
            needLayout = false;
        }
        return super.preferredLayoutSize(parent);
    }

    /**
     * Re-adds every component, visible or not, one per row in column 0.
     */
    private static void makeOneColumn(Container parent) {
        Component[] components = parent.getComponents();
        parent.removeAll();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        for (int i = 0; i < components.length; i++) {
            gbc.gridy = i;
            gbc.gridx = 0;
            parent.add(components[i], gbc);
        }
    }

    @Override
    public void layoutContainer(Container parent) {
        super.layoutContainer(parent);
    }

    private static void makeTwoColumns(Container parent) {
        // Sizes of the separator-delimited groups; the split itself uses parent.getComponentCount()/2
        List<Integer> groups = new ArrayList<>();
        // in case menu has no separators
        groups.add(0);
        int group = 0;
        for (Component component : parent.getComponents()) {
            if (component.isVisible()) {
                if (component instanceof JSeparator) {
                    groups.add(1); //new group of items have just been formed
                    group++;
                } else {
                    groups.set(group, groups.get(group) + 1);
                }
            }
        }

        // The half counts invisible components as well as visible ones.
        rebuildLayout(parent, parent.getComponentCount() / 2);
    }

    private static void rebuildLayout(Container parent, int firstColumnCount) {
        Component[] components = parent.getComponents();
        parent.removeAll();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        int count = 0;
        Component lastVisible = null;
        for (Component component : components) {
            if (component.isVisible()) {
                lastVisible = component;
            }
        }
        for (Component component : components) {
            if (component.isVisible()) {
                // Counts 0..firstColumnCount go to column 0, so it holds one extra row. For
                // example, with firstColumnCount 5, counts 0–5 fill column 0 rows 0–5 and counts
                // 6–9 fill column 2 rows 0–3.
                gbc.gridy = count > firstColumnCount ? count - firstColumnCount - 1 : count;
                gbc.gridx = count > firstColumnCount ? 2 : 0;
                // skipping separator
                // should not be on top, before the last element in the menu or before the first element of the second column.
                if (!(component instanceof JSeparator) || (gbc.gridy != 0 && gbc.gridy != (firstColumnCount) && component != lastVisible)) {
                    parent.add(component, gbc);
                    count++;
                }
            } else {
                // hidden components keep a row of their own so they can be shown later
                gbc.gridy = count > firstColumnCount ? count - firstColumnCount - 1 : count;
                gbc.gridx = count > firstColumnCount ? 2 : 0;
                parent.add(component, gbc);
                count++;
            }
        }
        // Column 1 holds the vertical divider. gridheight 0 is GridBagConstraints.REMAINDER, so
        // the divider spans through the last row.
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridheight = 0;
        gbc.fill = GridBagConstraints.VERTICAL;

        parent.add(new JSeparator(SwingConstants.VERTICAL), gbc);
    }

    /**
     * Make menu visible by dividing it on two columns
     * if dimension is more than possible
     */
    public static void wrapLongMenu(JPopupMenu popupMenu, GraphicsConfiguration gc) {
        // For example, a 1000 px high screen lets the menu reach 900 px before it splits.
        int maxMenuHeight = (int) (ScreenSizeUtils.calculateScreenBounds(gc).height * SCREEN_SIZE_PERCENT);
        popupMenu.setLayout(new MenuColumnLayout(maxMenuHeight));
    }
}
