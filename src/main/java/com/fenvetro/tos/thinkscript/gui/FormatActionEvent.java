/*
 * Small event carrying a source object and an UpdateType for format listeners.
 */
package com.fenvetro.tos.thinkscript.gui;

import java.awt.event.ActionEvent;

public class FormatActionEvent {

    /**
     * Adapts an AWT event by keeping its source and setting the type to UNKNOWN; the AWT command
     * string is not used.
     */
    public static FormatActionEvent create(ActionEvent e) {
        return new FormatActionEvent(e.getSource(), UpdateType.UNKNOWN);
    }

    private final Object source;
    private final UpdateType actionCommand;

    public FormatActionEvent(Object source, UpdateType actionCommand) {
        this.source = source;
        this.actionCommand = actionCommand;
    }

    public Object getSource() {
        return source;
    }

    public UpdateType getActionCommand() {
        return actionCommand;
    }
}
