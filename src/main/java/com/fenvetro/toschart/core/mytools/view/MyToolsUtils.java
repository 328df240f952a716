/*
 * Static helper that builds the add-tool dropdown, which opens the provider's add-tool menu.
 */
package com.fenvetro.toschart.core.mytools.view;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.mytools.laf.MyToolsLafOwner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;

class MyToolsUtils {

    private static final String ADD_BUTTON = LocalizerHook.getString_u("toschart.core.mytools.view.MyToolsUtils.AddButton", "Add button");

    private MyToolsUtils() {
    }

    public static AbstractButton createAddMyToolButton(MyToolsLafOwner lafOwner, MyToolsEditorMenuProvider provider,
            MyToolsEditorModel model) {
        // Enabled state is decided once, from the item count: with 6 items the button is enabled,
        // with 7 disabled, and it changes only when the button is rebuilt.
        AbstractButton addMyTool = lafOwner.getComponentFactory().createDropdownButton();
        String text = ADD_BUTTON;
        addMyTool.setText(text);
        addMyTool.setToolTipText(text);
        addMyTool.setIcon(lafOwner.getBaseIconsLookAndFeel().getPlusIcon());
        addMyTool.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A new menu is built on each click and shown at the button's right edge, top
                // aligned: x is the button width, y is 0.
                JPopupMenu popup = provider.createAddToolMenu();
                popup.show(addMyTool, addMyTool.getWidth(), 0);
            }
        });
        // at most 7 items can be added
        addMyTool.setEnabled(model.getItems().size() < 7);
        return addMyTool;
    }

}
