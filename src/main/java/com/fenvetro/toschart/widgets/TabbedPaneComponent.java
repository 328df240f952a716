package com.fenvetro.toschart.widgets;

import java.awt.Component;
import java.util.function.Supplier;

import javax.swing.JTabbedPane;

/**
 * Component that may be added to the TabbedPane and can be reselected when the tab was swiched with some another tab
 * or called when user clickes on this tab when it is selected
 */
public interface TabbedPaneComponent {

    /**
     * Adds tabbed component to the TabbedPane.
     * @param tabName - name for the tab
     * @param component - component
     * @param enabled - if the tab is enabled
     * @param tabSelectionAction - action called when user clickes on this tab if it is selected
     *                             and when the component is selected in the TabbedPane
     */
    void addTab(String tabName, Component component, Supplier<Boolean> enabled, Runnable tabSelectionAction);

    /**
     * Return JTabbedPane to which the component is added
     * @return JTabbedPane
     */
    JTabbedPane getTabbedPane();

}
