/*
 * Contract for a control that exposes its button and takes a provider supplying that button's
 * popup menu.
 */
package com.fenvetro.toschart.laf;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;

public interface DropDownButtonControl {

    AbstractButton getButton();

    void setPopupMenuProvider(PopupMenuProvider popupMenuProvider);

    interface PopupMenuProvider {
        JPopupMenu providePopupMenu();
    }
}
