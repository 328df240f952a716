/*
 * Runs a list of Validation checks in order, stops at the first failure and keeps that check's
 * message. The text itself serves as the parsed value.
 */
package com.fenvetro.toschart.widgets.validation;

public class Validator extends ValueValidator<String> {

    private final Validation[] validators;
    private String lastErrorMessage = "";

    public Validator(Validation... validators) {
        this.validators = validators;
    }

    @Override
    public boolean isValid(String text) {
        lastErrorMessage = "";
        // Order matters: with a null check first, blank text reports that check's message before
        // any length check runs; an empty list accepts everything.
        for (Validation validation : validators) {
            if (!validation.isValid(text)) {
                lastErrorMessage = validation.getErrorMessage();
                return false;
            }
        }

        return true;
    }

    @Override
    protected String parse(String text) {
        return text;
    }

    @Override
    public String getErrorMessage() {
        return lastErrorMessage;
    }

    public int getMaxTextLength() {
        // -1 means no ValidateLength is present; if there are several, the largest limit is
        // returned.
        int max = -1;
        for (Validation validation : validators) {
            if (validation instanceof ValidateLength) {
                int length = ((ValidateLength) validation).getMaxLength();
                if (max < length)
                    max = length;
            }
        }
        return max;
    }
}
