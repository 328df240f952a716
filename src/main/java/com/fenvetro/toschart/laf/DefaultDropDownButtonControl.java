/*
 * Wraps a plain JButton so that a click opens a popup menu directly below the button, lined up
 * with its left edge.
 */
package com.fenvetro.toschart.laf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

public class DefaultDropDownButtonControl implements DropDownButtonControl {
    private final JButton button;
    private PopupMenuProvider menuProvider;

    public DefaultDropDownButtonControl() {
        button = new JButton();
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The provider is read and asked at click time, so it may be set after
                // construction and may build a fresh menu on each click. A null provider or null
                // menu makes the click do nothing.
                if (menuProvider != null) {
                    JPopupMenu popupMenu = menuProvider.providePopupMenu();
                    if (popupMenu != null) {
                        popupMenu.show(button, 0, button.getHeight());
                    }
                }
            }
        });
    }

    @Override
    public AbstractButton getButton() {
        return button;
    }

    @Override
    public void setPopupMenuProvider(PopupMenuProvider provider) {
        this.menuProvider = provider;
    }
}
