/*
 * Accepts empty text or digits only, then parses the text to an Integer. A digit string too large
 * for an int fails to parse and is flagged as a parse error.
 */
package com.fenvetro.toschart.widgets.validation;

import java.util.regex.Pattern;

public class PositiveIntegerValidator extends ValueValidator<Integer> {
    static final Pattern PATTERN = Pattern.compile("\\d*");

    @Override
    public boolean isValid(String strValue) {
        parseError = false;

        // Empty text passes here, whereas ValueValidator on its own would reject it.
        if (strValue.isEmpty())
            return true;

        if (!PATTERN.matcher(strValue).matches()) {
            parseError = true;
            return false;
        }

        return super.isValid(strValue);
    }

    @Override
    protected Integer parse(String text) {
        try {
            return text.trim().isEmpty() ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
