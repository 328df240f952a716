package com.fenvetro.toschart.contextmenu;

import java.util.List;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.NotNull;

/**
 * One labelled group of menu items. ContextMenuMixin puts a separator between consecutive
 * non-empty blocks, and a ContextMenuLogic may drop or add blocks by ID.
 */
public interface ContextMenuBlock {

    /**
     * Id is used in context menu logic instances to check if the block should appear in menu or not.
     *
     * @return block ID; never null.
     */
    @NotNull
    String getId();

    /**
     * Returned items represent one block of menu. Empty list means no items should appear in context menu
     * for this block.
     * <p>
     * In case of building with single level menu, implementations may return {@code null} values. These values
     * mean separators in {@link javax.swing.JPopupMenu}.
     *
     * @return list of {@link JMenuItem} to display from the same information block; never null.
     */
    List<JMenuItem> getMenuItems();
}
