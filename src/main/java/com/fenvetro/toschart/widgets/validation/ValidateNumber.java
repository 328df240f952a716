/*
 * Checks that text parses as an int, the default mode, or as a double, and reports one localized
 * message on failure.
 */
package com.fenvetro.toschart.widgets.validation;

import com.fenvetro.tos.localizer.LocalizerHook;

public class ValidateNumber implements Validation {
    public static final String ERROR_MESSAGE = LocalizerHook.getString_u("toschart.widgets.validation.ValidateNumber.EnterValidNumber", "Enter a valid number");
    private boolean isInteger;

    public ValidateNumber() {
        this(true);
    }

    public ValidateNumber(boolean isIntegerNumber) {
        isInteger = isIntegerNumber;
    }

    @Override
    public boolean isValid(String text) {
        try {
            if (isInteger) {
                // Parsing is the whole check: "3.5" fails in integer mode and passes in double
                // mode, and "2147483648" fails as an int overflow.
                Integer.parseInt(text);
            } else {
                Double.parseDouble(text);
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public String getErrorMessage() {
        return ERROR_MESSAGE;
    }
}
