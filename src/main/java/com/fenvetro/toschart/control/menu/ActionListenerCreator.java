package com.fenvetro.toschart.control.menu;

import java.awt.event.ActionListener;

/**
 * Creates action listener for clients
 */
public interface ActionListenerCreator {
    /**
     * Each call may return a new listener or, as ActionListenerProvider does, a shared one.
     */
    ActionListener createActionListener();
}
