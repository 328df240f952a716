package com.fenvetro.toschart.contextmenu;

import java.util.List;

/**
 * Runs once per menu, after all providers have contributed. Its result replaces the collected
 * blocks, and a null result would fail when the menu is formatted.
 */
public interface ContextMenuLogic {

    /**
     * Adds list of new blocks to the already existed block list to merge some context menu functionality.
     * Also may remove some existed blocks from the menu.
     * <p>
     * One of the possible ways to make one module to depend on the another is to check an ID of created
     * block. Please find more info in comments to {@link ContextMenuBlock#getId()}.
     *
     * @param menuBlocks list of the blocks created from providers of context menu.
     * @return list of blocks to display in context menu.
     */

    List<ContextMenuBlock> apply(List<ContextMenuBlock> menuBlocks);
}
