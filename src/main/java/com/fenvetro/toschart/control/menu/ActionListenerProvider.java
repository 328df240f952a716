/*
 * Adapts a prebuilt ActionListener to ActionListenerCreator; each createActionListener call
 * returns that same instance, never a new one.
 */
package com.fenvetro.toschart.control.menu;

import java.awt.event.ActionListener;

public class ActionListenerProvider implements ActionListenerCreator {
    private final ActionListener listener;

    public ActionListenerProvider(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public ActionListener createActionListener() {
        return listener;
    }
}
