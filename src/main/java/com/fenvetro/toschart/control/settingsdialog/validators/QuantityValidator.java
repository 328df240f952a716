/*
 * Validates quantity text. It accepts the StrikeQuantityCombo.ALL marker or any whole number above
 * zero, and records a localized error message otherwise.
 */
package com.fenvetro.toschart.control.settingsdialog.validators;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.widgets.StrikeQuantityCombo;
import com.fenvetro.toschart.widgets.validation.DecimalNumberValidator;

public class QuantityValidator extends DecimalNumberValidator<Integer> {
    private static final String ERROR_MESSAGE = LocalizerHook.getString_u("toschart.control.settingsdialog.validators.QuantityValidator.ErrorMessage",
            "Invalid value (any positive integer value allowed)");

    @Override
    public boolean isValid(String strValue) {
        // Clearing the message first stops an error from a previous input from surviving into this
        // check.
        currentErrorMessage = null;
        if (StrikeQuantityCombo.ALL.equals(strValue)) {
            return true;
        }
        return super.isValid(strValue);
    }

    @Override
    protected Integer parse(String text) {
        try {
            // Only whole numbers parse: "1.5" or "abc" throw, set the error and yield null.
            return Integer.parseInt(text);
        } catch (NumberFormatException ignored) {
            currentErrorMessage = ERROR_MESSAGE;
        }
        return null;
    }

    @Override
    protected boolean isInValidRange(Integer value) {
        // Zero and negatives are rejected, so "0" parses to 0 and fails here, while "1" passes.
        if (value <= 0) {
            currentErrorMessage = ERROR_MESSAGE;
            return false;
        }
        return true;
    }

}
