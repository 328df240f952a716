/*
 * Overlays a component on the top-right corner of a tabbed pane; both sit in a layered pane, with
 * the extra component one layer above.
 */
package com.fenvetro.toschart.widgets;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLayeredPane;
import javax.swing.JTabbedPane;

public class DefaultTabbedPaneWithRightComponent extends JLayeredPane {
    private final JTabbedPane tabbedPane;
    private final Component rightComponent;

    public DefaultTabbedPaneWithRightComponent(JTabbedPane tabbedPane, Component rightComponent) {
        this.tabbedPane = tabbedPane;
        this.rightComponent = rightComponent;
        add(tabbedPane, DEFAULT_LAYER);
        add(rightComponent, Integer.valueOf(DEFAULT_LAYER + 1));
    }

    @Override
    public boolean isOptimizedDrawingEnabled() {
        return false;
    }

    @Override
    public void doLayout() {
        // The tabbed pane fills the whole area, while the other component keeps its preferred size
        // against the right edge; the preferred size comes from the tabbed pane alone.
        if(tabbedPane != null) {
            tabbedPane.setBounds(0, 0, getWidth(), getHeight());
            Dimension preferredSize = rightComponent.getPreferredSize();
            int x = getWidth() - preferredSize.width;
            rightComponent.setBounds(x, 0, preferredSize.width, preferredSize.height);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return tabbedPane.getPreferredSize();
    }
}
