/*
 * Routes clicks on a category list to the ExtendedJListWithCategoriesBehaviour callbacks. A double
 * click adds the selected values, and any other click is handled only when no keyboard modifier is
 * held. A right click, or a left click on the left icon, reselects the row under the pointer and
 * opens the popup menu. A left click on a row then shows its hint or starts editing, depending on
 * which icon area the renderer reports.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.tos.gui.widgets.ListCellWithIconsRenderer;
import com.fenvetro.toschart.model.Utils;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

public class JListWithCategoriesMouseAdapter<E> extends MouseAdapter {

    private final ExtendedJListWithCategoriesBehaviour<E> loopbacks;
    private final JList<E> list;
    private final ListCellWithHintIconRenderer renderer;

    public JListWithCategoriesMouseAdapter(JList<E> list, ListCellWithHintIconRenderer renderer, ExtendedJListWithCategoriesBehaviour<E> loopbacks) {
        this.list = list;
        this.renderer = renderer;
        this.loopbacks = loopbacks;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // Checked before the modifier filter, so a double click adds the selection even while a
        // modifier is held.
        if (event.getClickCount() == 2) {
            loopbacks.addElements(list.getSelectedValuesList());
            return;
        }

        // We are only handling plain mouse button events, no modifiers (alt, ctrl) should be pressed.
        if (!isMouseButtonOnly(event)) {
            return;
        }

        final boolean isLeftButtonEvent = Utils.isLeftButtonEvent(event);
        // && binds tighter than ||, so this reads as (left button on the left icon) or (any right
        // button).
        if (isLeftButtonEvent && renderer.isLeftIconArea(event) || Utils.isRightButtonEvent(event)) {
            DialogUtils.updateListSelectionOnRightClick(list, ListCellWithIconsRenderer.getIndexOnPoint(list, event.getPoint()));
            loopbacks.showPopupMenu(list, event);
            return;
        }

        int elementIndex = list.locationToIndex(event.getPoint());
        if (elementIndex < 0) {
            return;
        }

        if (!isLeftButtonEvent) {
            return;
        }

        final E currentElement = list.getModel().getElementAt(elementIndex);
        if (renderer.isHintIconArea(event, list.getWidth())) {
            loopbacks.showHint(list, currentElement, event);
        } else if (isLeftButtonEvent && renderer.isRightIconArea(event, list) && event.getClickCount() == 1) {
            loopbacks.startElementEditing(currentElement);
        }
    }

    private boolean isMouseButtonOnly(MouseEvent event) {
        final int modifiersEx = event.getModifiersEx();
        // The three masked parts are disjoint bits, so their sum equals the modifiers only when no
        // other bit is set; a held Ctrl adds its own bit and fails the test.
        return (modifiersEx & InputEvent.BUTTON1_DOWN_MASK) + (modifiersEx & InputEvent.BUTTON2_DOWN_MASK) + (modifiersEx & InputEvent.BUTTON3_DOWN_MASK) == modifiersEx;
    }
}
