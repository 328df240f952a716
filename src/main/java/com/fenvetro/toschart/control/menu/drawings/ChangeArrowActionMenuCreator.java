/*
 * For arrow drawings only, offers a submenu with one item per arrow direction, each showing the
 * direction's icon, that turns the arrow to that direction when chosen.
 */
package com.fenvetro.toschart.control.menu.drawings;

import com.fenvetro.toschart.actions.ActionItem;
import com.fenvetro.toschart.drawings.ArrowDrawing;
import com.fenvetro.toschart.drawings.Drawing;

import java.awt.event.ActionEvent;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

class ChangeArrowActionMenuCreator extends RegularDrawingActionMenuCreator {

    public ChangeArrowActionMenuCreator() {
        // The action consumer is a no-op; the work is done by the ChangeArrowAction items inside
        // the submenu that the item creator builds.
        super(ActionItem.ARROW_DIRECTION, d -> {}, d -> d instanceof ArrowDrawing, createSubmenuCreator());
    }

    private static Function<Drawing, JMenuItem> createSubmenuCreator() {
        return drawing -> {
            JMenuItem submenu = new JMenu();
            for (ArrowDrawing.Direction direction : ArrowDrawing.Direction.values()) {
                // The cast relies on the creator being applied only to drawings that passed the
                // ArrowDrawing filter.
                JMenuItem item = new JMenuItem(new ChangeArrowAction(direction, (ArrowDrawing) drawing));
                item.setIcon(direction.getIcon());
                submenu.add(item);
            }
            return submenu;
        };
    }

    private static class ChangeArrowAction extends AbstractAction {
        private final ArrowDrawing.Direction direction;
        private final ArrowDrawing arrow;

        public ChangeArrowAction(ArrowDrawing.Direction direction, ArrowDrawing arrow) {
            // The item's label is the action name of the direction's command; its icon is set
            // separately by the submenu creator.
            super(direction.getCommand().getActionName());
            this.direction = direction;
            this.arrow = arrow;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            arrow.changeDirection(direction);
        }
    }
}
