package com.fenvetro.toschart.core.mytools.view;

import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.core.mytools.model.LoadItem;

import java.awt.event.ActionListener;

/**
 * Creates listeners for menu items, so the same menu can be used for different purposes, for example
 * for editing or adding new items.
 */
interface MyToolsMenuListenerCreator {

    /**
     * Listener for a drawing tool entry.
     */
    ActionListener createToolListener(Tool tool);

    /**
     * Listener for a study or set entry; the implementations read the name from the action
     * command.
     */
    ActionListener createLoadListener(LoadItem.LoadType type);

}
