/*
 * Combo box editor that shows values through a formatter whenever the owning renderer asks for it.
 */
package com.fenvetro.tos.thinkscript.gui;

import javax.swing.plaf.basic.BasicComboBoxEditor;

public class FormattedComboBoxEditor extends BasicComboBoxEditor {

    private final FormattedComboBoxRenderer.Formatter formatter;
    private final FormattedComboBoxRenderer comboBox;

    public FormattedComboBoxEditor(FormattedComboBoxRenderer comboBox,
                                   FormattedComboBoxRenderer.Formatter formatter)
    {
        this.comboBox = comboBox;
        this.formatter = formatter;
    }

    @Override
    public void setItem(Object value) {
        // The renderer decides for each value; values it does not select go to the editor
        // unchanged.
        if (comboBox.shouldBeFormatted(value)) {
            super.setItem(fixValue(value));
        }
        else {
            super.setItem(value);
        }
    }

    /**
     * With no formatter, the value passes through as it is.
     */
    protected Object fixValue(Object value) {
        if (formatter == null) {
            return value;
        }
        return formatter.format(value);
    }
}
