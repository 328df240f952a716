/*
 * Zero-width logic with a single state, shared through INSTANCE; setState does nothing and the
 * component always counts as hidden.
 */
package com.fenvetro.toschart.widgets.shrinkable;

import java.awt.Component;

public class GlueShrinkableLogic implements ShrinkableComponentLogic {
    public static final GlueShrinkableLogic INSTANCE = new GlueShrinkableLogic();

    private GlueShrinkableLogic() {
    }

    @Override
    public int getStateWidth(Component component, int stateIndex) {
        return 0;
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
        return true;
    }
}
