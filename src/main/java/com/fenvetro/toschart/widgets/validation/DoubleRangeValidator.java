/*
 * Parses text as a double and checks it against bounds that subclasses supply through getMin and
 * getMax. It sets a localized message on a format error or an out-of-range value.
 */
package com.fenvetro.toschart.widgets.validation;

import com.fenvetro.tos.localizer.LocalizerHook;

public abstract class DoubleRangeValidator extends DecimalNumberValidator<Double> {

    private static final String WRONG_NUMBER_FORMAT = LocalizerHook.getString_u("toschart.widgets.validation.DoubleRangeValidator.WrongNumberFormat", "Wrong number format");

    protected DoubleRangeValidator() {
    }

    @Override
    protected Double parse(String text) {
        try {
            // Double.parseDouble rejects commas, so "1,000" passes the decimal pattern but ends
            // here as a format error.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            currentErrorMessage = WRONG_NUMBER_FORMAT;
            return null;
        }
    }

    @Override
    protected boolean isInValidRange(Double value) {
        double minimum = getMin();
        double maximum = getMax();

        // Both bounds are inclusive: with min 0 and max 10, the value 10 passes and 10.5 fails as
        // too large.
        if (value > maximum) {
            currentErrorMessage = tooLarge(maximum);
            return false;
        } else if (value < minimum) {
            currentErrorMessage = tooSmall(minimum);
            return false;
        }
        return true;
    }

    protected abstract double getMax();

    protected abstract double getMin();
}
