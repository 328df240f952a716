/*
 * Adds decimal-specific pre-checks ahead of ValueValidator's parse-and-range check. Empty text may
 * pass, a lone minus passes only when negatives are allowed, and other text must match
 * DECIMAL_PATTERN before the subclass parses it.
 */
package com.fenvetro.toschart.widgets.validation;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.regex.Pattern;

public abstract class DecimalNumberValidator<T extends Number> extends ValueValidator<T> {
    /**
     * An optional leading minus, digits and commas, then at most one dot and digits; "1,234.5" and
     * "-.5" match, "1.2.3" does not.
     */
    static final Pattern DECIMAL_PATTERN = Pattern.compile("-?[\\d,]*[.]?\\d*");

    private static final String NEGATIVE_VALUES_NOT_ALLOWED = LocalizerHook.getString_u("toschart.widgets.validation.DecimalNumberValidator.NegativeValuesNotAllowed", "Negative values not allowed");
    private boolean emptyStringAllowed = true;
    private final boolean minusAllowed;

    protected DecimalNumberValidator() {
        this(false);
    }

    protected DecimalNumberValidator(boolean minusAllowed) {
        this.minusAllowed = minusAllowed;
    }

    public void setEmptyStringAllowed(boolean emptyStringAllowed) {
        this.emptyStringAllowed = emptyStringAllowed;
    }

    @Override
    public boolean isValid(String strValue) {
        parseError = false;

        // If empty text is disallowed it still matches the pattern and reaches ValueValidator,
        // which rejects it without marking a parse error.
        if (strValue.length() == 0 && emptyStringAllowed)
            return true;

        if ("-".equals(strValue)) {
            if (minusAllowed) {
                return true;
            } else {
                parseError = true;
                currentErrorMessage = NEGATIVE_VALUES_NOT_ALLOWED;
                return false;
            }
        }

        if (!DECIMAL_PATTERN.matcher(strValue).matches()) {
            parseError = true;
            return false;
        }

        return super.isValid(strValue);
    }

}
