/*
 * Default DrawingActionMenuCreator: it keeps the drawings that pass its filter and returns no item
 * when none pass. Otherwise it asks the shared DrawingMenuItemsCreator for an item labelled with
 * the ActionItem's name that runs the action on a chosen drawing unless that drawing has been
 * closed. The shorter constructors fill in an accept-all filter and plain JMenuItem creation.
 */
package com.fenvetro.toschart.control.menu.drawings;

import com.fenvetro.toschart.actions.ActionItem;
import com.fenvetro.toschart.drawings.Drawing;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;

class RegularDrawingActionMenuCreator implements DrawingActionMenuCreator {
    /**
     * Shared defaults used by the shorter constructors; both are stateless lambdas.
     */
    private static final Predicate<Drawing> ACCEPT_ALL_DRAWINGS = d -> true;
    private static final Function<Drawing, JMenuItem> CREATE_REGULAR_ITEMS = d -> new JMenuItem();

    private final ActionItem actionItem;
    private final Consumer<Drawing> action;
    private final Predicate<Drawing> filter;
    private final Function<Drawing, JMenuItem> itemCreator;

    /**
     * For actions that apply to every drawing, such as edit and delete in DrawingMenuUtils.
     */
    public RegularDrawingActionMenuCreator(ActionItem actionItem, Consumer<Drawing> action) {
        this(actionItem, action, ACCEPT_ALL_DRAWINGS);
    }

    public RegularDrawingActionMenuCreator(ActionItem actionItem, Consumer<Drawing> action,
                                           Predicate<Drawing> filter) {
        this(actionItem, action, filter, CREATE_REGULAR_ITEMS);
    }

    public RegularDrawingActionMenuCreator(ActionItem actionItem, Consumer<Drawing> action, Predicate<Drawing> filter,
                                           Function<Drawing, JMenuItem> itemCreator) {
        this.actionItem = actionItem;
        this.action = action;
        this.filter = filter;
        this.itemCreator = itemCreator;
    }

    @Override
    public Optional<JMenuItem> createMenuItem(List<Drawing> drawings) {
        List<Drawing> supportedDrawings = drawings.stream()
                .filter(filter)
                .collect(Collectors.toList());
        // Returning empty lets ActiveDrawingsMenuCreator leave this action out of the block
        // entirely.
        if (supportedDrawings.isEmpty()) {
            return Optional.empty();
        }
        JMenuItem menuItem = DrawingMenuItemsCreator.INSTANCE.createFunctionMenuItem(supportedDrawings,
                this::acceptDrawing, itemCreator, actionItem.getActionName());
        return Optional.of(menuItem);
    }

    private void acceptDrawing(Drawing drawing) {
        // The action runs when the item is chosen, which can be after the drawing was closed, so
        // closed drawings are skipped silently.
        if (drawing.isClosed()) {
            return;
        }
        action.accept(drawing);
    }

    @Override
    public ActionItem getActionItem() {
        return actionItem;
    }
}
