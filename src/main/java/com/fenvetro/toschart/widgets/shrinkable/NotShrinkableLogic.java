/*
 * Single-state logic that reports the component's current preferred width for any state index,
 * never changes the component, and counts as not hidden.
 */
package com.fenvetro.toschart.widgets.shrinkable;

import java.awt.Component;

public enum NotShrinkableLogic implements ShrinkableComponentLogic {
    INSTANCE;

    @Override
    public int getStateWidth(Component component, int stateIndex) {
        return component.getPreferredSize().width;
    }

    @Override
    public void setState(Component component, int stateIndex) {
    }

    @Override
    public int getStatesCount() {
        return 1;
    }

    @Override
    public boolean hasHiddenState() {
        return false;
    }
}
