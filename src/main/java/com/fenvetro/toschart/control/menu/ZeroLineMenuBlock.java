/*
 * Supplies a context menu block, keyed ZERO_LINE, with one item that resets the zero level of a
 * MutablePercentScaleModel. The block receives a supplier, so createMenuItems builds the item when
 * the block calls it rather than when the block is made.
 */
package com.fenvetro.toschart.control.menu;

import com.fenvetro.toschart.actions.ActionItem;
import com.fenvetro.toschart.contextmenu.ContextMenuBlock;
import com.fenvetro.toschart.contextmenu.LazyContextMenuBlock;
import com.fenvetro.toschart.percentscale.MutablePercentScaleModel;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

public class ZeroLineMenuBlock {
    private ZeroLineMenuBlock() {
    }

    public static ContextMenuBlock createMenuBlock(MutablePercentScaleModel model) {
        return new LazyContextMenuBlock("ZERO_LINE", () -> createMenuItems(model));
    }

    private static List<JMenuItem> createMenuItems(MutablePercentScaleModel model) {
        JMenuItem item = new JMenuItem(new ResetZeroLevelAction(model));
        return Collections.singletonList(item);
    }

    /**
     * A Swing action named from ActionItem.RESET_ZERO_LEVEL; it keeps the model and only calls
     * resetZeroLevel on it.
     */
    private static class ResetZeroLevelAction extends AbstractAction {
        private final MutablePercentScaleModel model;

        public ResetZeroLevelAction(MutablePercentScaleModel model) {
            super(ActionItem.RESET_ZERO_LEVEL.getActionName());

            this.model = model;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            model.resetZeroLevel();
        }
    }
}
