/*
 * Base for validators that turn text into a value of type T. isValid clears earlier state, rejects
 * empty text, and parses through the subclass. It then calls isInValidRange, which accepts
 * everything unless overridden. parseError and currentErrorMessage record why the latest check
 * failed and are read afterward through isParseError and getErrorMessage, so they describe only
 * the most recent call.
 */
package com.fenvetro.toschart.widgets.validation;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;

/**
 * @param <T> returned type.
 */
public abstract class ValueValidator<T> implements Validation {

    private static final String VALUE_TOO_LARGE = LocalizerHook.getString_u("toschart.widgets.validation.ValueValidator.ValueTooLarge", "This value is too large (maximum is %s)");
    private static final String VALUE_TOO_SMALL = LocalizerHook.getString_u("toschart.widgets.validation.ValueValidator.ValueTooSmall", "This value is too small (minimum is %s)");

    protected boolean parseError;
    protected String currentErrorMessage;

    @Override
    public boolean isValid(String text) {
        parseError = false;
        currentErrorMessage = null;
        // Empty text fails without being marked a parse error, so popup filters show a balloon
        // instead of blocking the edit.
        if (text.isEmpty()) {
            return false; //No valid value in the field
        }

        T value = parse(text);

        // A subclass signals unparseable text by returning null, which marks a parse error.
        if (value == null) {
            parseError = true;
            return false;
        }

        return isInValidRange(value);
    }

    protected abstract T parse(String text);

    protected boolean isInValidRange(T value) {
        return true;
    }

    @Override
    public String getErrorMessage() {
        return currentErrorMessage;
    }

    public boolean isParseError() {
        return parseError;
    }

    public static String tooLarge(Object obj) {
        // A Double is formatted with DoubleFormat.PRICE and any other value with toString before
        // filling the localized template.
        return String.format(VALUE_TOO_LARGE, obj instanceof Double ? DoubleFormat.PRICE.format((Double) obj) : obj.toString());
    }

    public static String tooSmall(Object obj) {
        return String.format(VALUE_TOO_SMALL, obj instanceof Double ? DoubleFormat.PRICE.format((Double) obj) : obj.toString());
    }
}
