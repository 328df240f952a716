/*
 * Editable combo box for a strike count, offering 4 to 9 and a localized ALL entry.
 * Integer.MAX_VALUE stands for ALL in both setQuantity and getQuantity.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.tos.localizer.LocalizerHook;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class StrikeQuantityCombo extends JComboBox<String> {

    public static final String ALL = LocalizerHook.getString_u(
            "toschart.widgets.StrikeQuantityCombo.All",
        "ALL");

    private static final long serialVersionUID = 6778314221926050099L;
    private static final String[] VALUES_SET = new String[] {"4", "5", "6", "7", "8", "9", ALL};

    public StrikeQuantityCombo() {
        super(VALUES_SET);
        // Editable so any number can be typed, not only the listed ones; the editor field is 7
        // columns wide.
        setEditable(true);
        ((JTextField) getEditor().getEditorComponent()).setColumns(7);
    }

    public void setQuantity(int quantity) {
        if (quantity == Integer.MAX_VALUE) {
            setSelectedItem(ALL);
        } else {
            // A value outside the list, e.g. 12, still shows as "12" because the combo is
            // editable.
            setSelectedItem(Integer.toString(quantity));
        }
    }

    public JTextField getTextField() {
        return (JTextField) getEditor().getEditorComponent();
    }

    public int getQuantity() {
        Object selectedItem = getSelectedItem();
        // Anything other than ALL must parse as an int. Typed text such as abc throws
        // NumberFormatException, and having no selection throws NullPointerException.
        return ALL.equals(selectedItem) ? Integer.MAX_VALUE : Integer.parseInt(selectedItem.toString());
    }

}
