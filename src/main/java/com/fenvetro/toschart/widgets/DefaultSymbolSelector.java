/*
 * Symbol selector backed by a plain JTextField: the symbol is exactly the field's text, and
 * listeners are neither stored nor notified, so edits produce no events.
 */
package com.fenvetro.toschart.widgets;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class DefaultSymbolSelector implements SymbolSelector {

    private final JTextField textField;

    public DefaultSymbolSelector() {
        textField = new JTextField();
    }

    public JComponent getView() {
        return textField;
    }

    public String getSymbol() {
        return textField.getText();
    }

    public void setSymbol(String symbol) {
        textField.setText(symbol);
    }

    public void addListener(SymbolSelectorListener listener) {

    }

    public void removeListener(SymbolSelectorListener listener) {

    }
}
