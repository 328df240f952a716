/*
 * Validates a typed expansion value in two steps, parsing the text as an int and then checking it
 * against 0 and the maximum, and sets the inherited error message when either step fails.
 */
package com.fenvetro.toschart.control.settingsdialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.widgets.validation.DecimalNumberValidator;

/**
 * Checks a typed expansion: a whole number from 0 up to the given maximum.
 */
public class ExpansionNumberValidator extends DecimalNumberValidator<Integer> {
    private static final String ERROR_MESSAGE = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.ExpansionNumberValidator.ErrorMessage",
            "Invalid \"%s\" value (integer values from 0 to %d allowed)");

    private final String optionName;
    private final int maxValue;

    public ExpansionNumberValidator(String optionName, int maxValue) {
        this.optionName = optionName;
        this.maxValue = maxValue;
    }

    @Override
    protected Integer parse(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ignored) {
            // For text like "12a" parsing fails, the message is set and null is returned.
            currentErrorMessage = String.format(ERROR_MESSAGE, optionName, maxValue);
        }
        return null;
    }

    @Override
    protected boolean isInValidRange(Integer value) {
        // With maxValue 100, -1 and 101 are rejected with the same message while 0 and 100 pass.
        if (value < 0 || value > maxValue) {
            currentErrorMessage = String.format(ERROR_MESSAGE, optionName, maxValue);
            return false;
        }
        return true;
    }
}
