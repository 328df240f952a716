/*
 * Shared MenuItemsCreator for drawings that supplies the labels. It uses the action name itself,
 * the drawing's name for submenu entries, and for hide-curve the hide-action name of the curve
 * under the mouse.
 */
package com.fenvetro.toschart.control.menu.drawings;

import com.fenvetro.toschart.actions.ActionItem;
import com.fenvetro.toschart.contextmenu.MenuItemsCreator;
import com.fenvetro.toschart.drawings.Drawing;

class DrawingMenuItemsCreator extends MenuItemsCreator<Drawing> {
    public static final DrawingMenuItemsCreator INSTANCE = new DrawingMenuItemsCreator();

    private static final String HIDE_CURVE = ActionItem.HIDE_CURVE.getActionName();

    @Override
    protected String createSingleItemName(String actionName, Drawing model) {
        // Matching is by action name text, and getCurveUnderMouse must be non-null here; the
        // hide-curve filter in DrawingMenuUtils passes only drawings with a curve under the mouse.
        if (actionName.equals(HIDE_CURVE)) {
            return model.getCurveUnderMouse().getHideActionName();
        }
        return actionName;
    }

    @Override
    protected String createSubmenuName(String actionName) {
        return actionName;
    }

    @Override
    protected String createSubmenuItemName(Drawing model) {
        return model.getName();
    }
}
