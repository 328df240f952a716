package com.fenvetro.toschart.contextmenu;

import java.util.List;
import java.util.function.Supplier;

import javax.swing.JMenuItem;

/**
 * Delegating {@link ContextMenuBlock} implementation that can be used in lazy initialization context.
 */
public final class LazyContextMenuBlock implements ContextMenuBlock {

    private final String id;

    private final Supplier<List<JMenuItem>> menuSupplier;

    /**
     * null until the first getMenuItems call.
     */
    private List<JMenuItem> menuItems;

    /**
     * @param id block id.
     * @param menuSupplier supplier of a list of menu items that will be called once.
     */
    public LazyContextMenuBlock(String id, Supplier<List<JMenuItem>> menuSupplier) {
        this.id = id;
        this.menuSupplier = menuSupplier;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public List<JMenuItem> getMenuItems() {
        // The supplier result is cached. If it returns null, it is asked again on the next call.
        // There is no locking, so concurrent first calls may each run the supplier.
        if (menuItems == null) {
            menuItems = menuSupplier.get();
        }
        return menuItems;
    }
}
