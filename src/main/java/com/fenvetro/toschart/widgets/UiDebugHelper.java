/*
 * Debugging aid for the whole application that outlines the Swing component under the mouse with a
 * white line and sets its tooltip to its toString text. A global AWT listener for mouse motion
 * restores the previously marked component before marking the new one.
 */
package com.fenvetro.toschart.widgets;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class UiDebugHelper {

    /**
     * Shared outer line wrapped around each marked component's own border.
     */
    private static final Border COMPONENT_BOUNDS_BORDER = BorderFactory.createLineBorder(Color.WHITE);

    private UiDebugHelper() {
    }

    /*
    This method adds to application an event listener to display component bounds
     */
    public static void enableComponentBoundsDebug() {
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            // Listener state: the marked component plus the border and tooltip to restore on it.
            private JComponent lastComponent;
            private Border originalBorder;
            private String originalToolTipText;

            @Override
            public void eventDispatched(AWTEvent event) {
                // The cast holds because the listener is registered only for mouse motion events.
                MouseEvent mouseEvent = (MouseEvent) event;
                // The event's coordinates are relative to its source component, which is the
                // component searched here.
                Component deepestComponent = SwingUtilities
                    .getDeepestComponentAt(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());

                // Restoring first keeps borders from nesting when the pointer moves within the
                // same component.
                if (lastComponent != null) {
                    lastComponent.setBorder(originalBorder);
                    lastComponent.setToolTipText(originalToolTipText);
                }
                // Components that are not JComponents stay unmarked; lastComponent then still
                // refers to the restored one, and the next event restores it with its own values
                // again.
                if (deepestComponent instanceof JComponent) {
                    lastComponent = (JComponent) deepestComponent;
                    originalBorder = lastComponent.getBorder();
                    originalToolTipText = lastComponent.getToolTipText();
                    lastComponent.setBorder(BorderFactory.createCompoundBorder(COMPONENT_BOUNDS_BORDER, originalBorder));
                    lastComponent.setToolTipText(lastComponent.toString());
                }
            }
        }, AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

}
