/*
 * Spinner model for whole-number inputs held as text: text parsed by Integer.parseInt steps by a
 * fixed int extent and is shown through a plain integer format.
 */
package com.fenvetro.tos.thinkscript.gui.editor.inspector.model;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class IntegerAsStringSpinnerModel extends NumberAsStringSpinnerModel<Integer> {

    /**
     * The pattern "#0" prints at least one digit, with no grouping separators and no fraction, so
     * 12345 is shown as "12345".
     */
    private static final NumberFormat INTEGER_FORMAT = new DecimalFormat("#0");

    private final int extent;

    public IntegerAsStringSpinnerModel(int extent, String stringValue) {
        super(INTEGER_FORMAT, stringValue);
        this.extent = extent;
    }

    @Override
    protected Integer tryParse(String stringValue) {
        try {
            // Text with a fraction or grouping, such as "1.5" or "1,000", does not parse and
            // yields null.
            return Integer.parseInt(stringValue);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    @Override
    protected Integer increment(Integer numberValue) {
        // Plain int arithmetic, so stepping past Integer.MAX_VALUE wraps around to negative
        // values.
        return numberValue + extent;
    }

    @Override
    protected Integer decrement(Integer numberValue) {
        return numberValue - extent;
    }
}
