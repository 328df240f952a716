/*
 * Binds the generic shrinkable logic to an AbstractButton's label. It passes the "text" property
 * name to the superclass and reads and writes the label through getText and setText. The
 * single-argument constructor reports no hidden state.
 */
package com.fenvetro.toschart.widgets.shrinkable;

import javax.swing.AbstractButton;

public class ShrinkableButtonLogic<T extends AbstractButton> extends SimpleShrinkableLogic<T> {

    public ShrinkableButtonLogic(T component) {
        this(component, false);
    }

    public ShrinkableButtonLogic(T component, boolean hasHiddenState) {
        super(component, "text", hasHiddenState);
    }

    @Override
    protected String getText(T component) {
        return component.getText();
    }

    @Override
    protected void setText(T component, String text) {
        component.setText(text);
    }

}
