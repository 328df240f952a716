/*
 * Rejects text longer than maxLength, and its message shows the length seen in the last check
 * beside the limit.
 */
package com.fenvetro.toschart.widgets.validation;

import com.fenvetro.tos.localizer.LocalizerHook;

public class ValidateLength implements Validation {
    private static final String NAME_IS_TOO_LONG = LocalizerHook.getString_u("toschart.widgets.validation.ValidateLength.NameIsTooLong", "Name is too long");

    private final int maxLength;
    private int textLength;
    private final String errorMessage;

    public ValidateLength(int maxLength) {
        this(maxLength, NAME_IS_TOO_LONG);
    }

    public ValidateLength(int maxLength, String errorMessage) {
        this.maxLength = maxLength;
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean isValid(String text) {
        textLength = text.length();
        return textLength <= maxLength;
    }

    @Override
    public String getErrorMessage() {
        // Uses textLength from the latest isValid call, so a limit of 30 and 34 characters gives
        // "Name is too long (34/30)".
        return errorMessage + " (" + textLength + "/" + maxLength + ")";
    }

    public int getMaxLength() {
        return maxLength;
    }
}
