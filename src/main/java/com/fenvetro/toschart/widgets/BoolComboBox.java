/*
 * Combo box holding the true label at index 0 and the false label at index 1.
 */
package com.fenvetro.toschart.widgets;

import javax.swing.JComboBox;

public class BoolComboBox extends JComboBox<String> {


    public BoolComboBox(String trueStr, String falseStr) {
        super(new String[]{trueStr, falseStr});
    }

    public void setValue(boolean value) {
        setSelectedIndex(value ? 0 : 1);
    }

    /**
     * No selection (-1) reads as false.
     */
    public boolean getValue() {
        return (getSelectedIndex() == 0);
    }
}
