package com.fenvetro.toschart.core.mytools.view;

import javax.swing.JPopupMenu;

/**
 * Provider for MyTools popup menu.
 */
interface MyToolsEditorMenuProvider {

    /**
     * Creates popup menu for edit mode.
     *
     * @return popup menu for edit mode
     */
    JPopupMenu createEditMyToolMenu();

    /**
     * Creates popup menu for add mode.
     *
     * @return popup menu for add mode
     */
    JPopupMenu createAddToolMenu();
}
