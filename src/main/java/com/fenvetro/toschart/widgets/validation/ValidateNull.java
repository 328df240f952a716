/*
 * Rejects null, empty or whitespace-only text, reporting a fixed message given to the constructor
 * or a localized default.
 */
package com.fenvetro.toschart.widgets.validation;

import com.fenvetro.tos.localizer.LocalizerHook;

public class ValidateNull implements Validation {
    private static final String ENTER_NAME_PLEASE = LocalizerHook.getString_u("toschart.widgets.validation.ValidateNull.EnterNamePlease", "Enter name, please");

    private final String errorMessage;

    public ValidateNull(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public ValidateNull() {
        this(ENTER_NAME_PLEASE);
    }

    @Override
    public boolean isValid(String text) {
        // Because the text is trimmed, "   " fails just as "" does.
        return text != null && !text.trim().isEmpty();
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
