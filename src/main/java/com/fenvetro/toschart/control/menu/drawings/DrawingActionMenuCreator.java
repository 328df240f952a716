/*
 * Contract for one drawing action: an optional menu item for the given drawings, plus the
 * ActionItem that orders and identifies it.
 */
package com.fenvetro.toschart.control.menu.drawings;

import com.fenvetro.toschart.actions.ActionItem;
import com.fenvetro.toschart.drawings.Drawing;

import java.util.List;
import java.util.Optional;

import javax.swing.JMenuItem;

interface DrawingActionMenuCreator {
    Optional<JMenuItem> createMenuItem(List<Drawing> drawings);
    ActionItem getActionItem();
}
