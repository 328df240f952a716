/*
 * Callback through which format actions arrive as FormatActionEvent.
 */
package com.fenvetro.tos.thinkscript.gui;

public interface FormatPanelListener {
    public void formatActionPerformed(FormatActionEvent e);
}
