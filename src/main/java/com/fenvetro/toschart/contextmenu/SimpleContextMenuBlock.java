/*
 * Fixed block holding its id and items as given; the list is wrapped read-only, so callers of
 * getMenuItems cannot change it, though it may still contain null separator entries.
 */
package com.fenvetro.toschart.contextmenu;

import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * Utility implementation of {@link ContextMenuBlock}.
 */
public final class SimpleContextMenuBlock implements ContextMenuBlock {

    private final String id;
    private final List<JMenuItem> menuItems;

    public SimpleContextMenuBlock(String id, List<JMenuItem> menuItems) {
        this.id = id;
        this.menuItems = Collections.unmodifiableList(menuItems);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public List<JMenuItem> getMenuItems() {
        return menuItems;
    }
}
