// Stand-in for the trading platform's popup window content.
package com.fenvetro.tos.gui.widgets;

import javax.swing.JPanel;

/**
 * Content of a popup window; told when its window closes.
 */
public abstract class PopupPanel extends JPanel {

    /** Called after the window showing this panel closed. */
    public abstract void popupWindowClosed();
}
