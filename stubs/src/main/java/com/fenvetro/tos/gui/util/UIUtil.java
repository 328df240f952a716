// Stand-in for the trading platform's Swing refresh helpers.
package com.fenvetro.tos.gui.util;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Forces a component to lay out or repaint now that its content changed.
 */
public final class UIUtil {

    private UIUtil() {
    }

    /** Invalidates the component and lays out its window part again. */
    public static void trueLayout(Component c) {
        c.invalidate();
        if (c instanceof JComponent)
            ((JComponent) c).revalidate();
        else
            c.validate();
    }

    /** Lays out and repaints the whole component. */
    public static void trueRepaint(Component c) {
        trueLayout(c);
        c.repaint();
    }
}
