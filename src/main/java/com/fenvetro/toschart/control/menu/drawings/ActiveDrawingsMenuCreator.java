/*
 * Assembles the context-menu block for the given drawings. Every creator gathered by
 * DrawingMenuUtils is asked for an item, creators that produce nothing are skipped, and the edit
 * item is marked as the default action. The creators are gathered once per instance, so one
 * instance can build blocks for many drawing lists.
 */
package com.fenvetro.toschart.control.menu.drawings;

import com.fenvetro.toschart.actions.ActionItem;
import com.fenvetro.toschart.contextmenu.ContextMenuBlock;
import com.fenvetro.toschart.contextmenu.SimpleContextMenuBlock;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.regular.model.RegularContextMenuLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableSet;
import java.util.Optional;

import javax.swing.JMenuItem;

public class ActiveDrawingsMenuCreator {
    private static final ActionItem DEFAULT_ACTION_ITEM = ActionItem.EDIT_DRAWING;

    private final NavigableSet<DrawingActionMenuCreator> menuCreators;

    public ActiveDrawingsMenuCreator(ChartContext context) {
        menuCreators = DrawingMenuUtils.collectMenuCreators(context);
    }

    public ContextMenuBlock createMenuBlock(List<Drawing> drawings) {
        // The assertion fires only with assertions enabled; otherwise an empty list passes, every
        // creator returns empty, and the block has no items.
        assert !drawings.isEmpty() : "Must be some drawings to create this menu block";
        List<JMenuItem> menu = new ArrayList<>();
        addActiveDrawingItems(menu, drawings);
        return new SimpleContextMenuBlock("ACTIVE_DRAWING", menu);
    }

    private void addActiveDrawingItems(List<JMenuItem> menu, List<Drawing> drawings) {
        // Items come out in the set's comparator order, which is the ActionItem ordering, not the
        // order in which creators were added.
        for (DrawingActionMenuCreator menuCreator : menuCreators) {
            Optional<JMenuItem> optionalMenuItem = menuCreator.createMenuItem(drawings);
            if (!optionalMenuItem.isPresent()) {
                continue;
            }
            JMenuItem menuItem = optionalMenuItem.get();
            if (menuCreator.getActionItem() == DEFAULT_ACTION_ITEM) {
                RegularContextMenuLogic.markMenuItemAsDefaultAction(menuItem);
            }
            menu.add(menuItem);
        }
    }
}
