/*
 * Extends the text-based button logic so the shrunk state also shows the given icon and the full
 * state removes any icon. Each override calls the superclass first and then sets the icon,
 * replacing whatever icon the button had before.
 */
package com.fenvetro.toschart.widgets.shrinkable;

import javax.swing.AbstractButton;
import javax.swing.Icon;

public class ShrinkButtonToIconLogic<T extends AbstractButton> extends ShrinkableButtonLogic<T> {
    private final Icon icon;

    public ShrinkButtonToIconLogic(T component, Icon icon) {
        this(component, icon, false);
    }

    public ShrinkButtonToIconLogic(T component, Icon icon, boolean hasHiddenState) {
        super(component, hasHiddenState);
        this.icon = icon;
    }

    @Override
    protected void applyNotShrinkedState(T component) {
        super.applyNotShrinkedState(component);
        component.setIcon(null);
    }

    @Override
    protected void applyShrinkedState(T component) {
        super.applyShrinkedState(component);
        component.setIcon(icon);
    }


}
