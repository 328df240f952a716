/*
 * Gives a component two states: state 0 reports its preferred width, and state 1 reports 0 and
 * counts as hidden. setState changes nothing on the component.
 */
package com.fenvetro.toschart.widgets.shrinkable;

import java.awt.Component;

public enum HidingShrinkableLogic implements ShrinkableComponentLogic {
    INSTANCE;

    public int getStateWidth(Component component, int stateIndex) {
        return stateIndex == 0 ? (int) component.getPreferredSize().getWidth() : 0;
    }

    public int getStatesCount() {
        return 2;
    }

    public void setState(Component component, int stateIndex) {
    }

    public boolean hasHiddenState() {
        return true;
    }
}
