package com.fenvetro.toschart;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NonNls;

public class DialogUtils {

    @NonNls
    private static final String ESC_ACTION_NAME = "esc";

    private DialogUtils() {}

    /**
     * Binds the ESC key on the root pane of the {@link javax.swing.JDialog dialog} to the given listener.
     *
     * @param listener This is what happens, when ESC hit
     */
    public static void setUpEscapeKeyListener(JDialog dialog, Runnable listener) {
        // Escape with no modifiers.
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

        // Registered in all three input maps so ESC reaches the action whether focus is on the
        // root pane, inside it, or elsewhere in the window. Calling again replaces the earlier
        // action, since the "esc" key is shared.
        dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(stroke, ESC_ACTION_NAME);
        dialog.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(stroke, ESC_ACTION_NAME);
        dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, ESC_ACTION_NAME);
        dialog.getRootPane().getActionMap().put(ESC_ACTION_NAME, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                listener.run();
            }
        });
    }
}
