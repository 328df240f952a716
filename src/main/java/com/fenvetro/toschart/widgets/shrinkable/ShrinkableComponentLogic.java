/*
 * Per-component contract: report the width of a given state index and switch the component into
 * that state.
 */
package com.fenvetro.toschart.widgets.shrinkable;

import java.awt.Component;

public interface ShrinkableComponentLogic extends ShrinkableStates {
    int getStateWidth(Component component, int stateIndex);

    void setState(Component component, int stateIndex);
}
