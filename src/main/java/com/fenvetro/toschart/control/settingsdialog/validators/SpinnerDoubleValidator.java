/*
 * Checks text typed into a JSpinner as a double against the bounds of the spinner's
 * SpinnerNumberModel. It stores a localized message when parsing fails or when the value falls
 * outside those bounds. The constructor rejects any other model type up front, which is what the
 * cast in isInValidRange depends on.
 */
package com.fenvetro.toschart.control.settingsdialog.validators;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.widgets.validation.DecimalNumberValidator;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class SpinnerDoubleValidator extends DecimalNumberValidator<Double> {

    private static final String INVALID_NUMBER = LocalizerHook.getString_u("toschart.control.settingsdialog.validators.SpinnerDoubleValidator.InvalidNumber",
            "Invalid number");

    private final JSpinner spinner;

    public SpinnerDoubleValidator(JSpinner spinner) {
        super(true);
        if (!(spinner.getModel() instanceof SpinnerNumberModel)) {
            throw new IllegalArgumentException("SpinnerDoubleValidator can work only with SpinnerNumberModel");
        }
        this.spinner = spinner;
    }

    @Override
    protected boolean isInValidRange(Double value) {
        // Bounds are read from the model on every call, so later changes to the spinner's minimum
        // or maximum apply to the next check.
        SpinnerNumberModel spinnerNumberModel = (SpinnerNumberModel) spinner.getModel();
        Comparable<Double> minimum = (Comparable<Double>) spinnerNumberModel.getMinimum();
        Comparable<Double> maximum = (Comparable<Double>) spinnerNumberModel.getMaximum();

        // Both bounds are inclusive. With a minimum of 1.0 and a maximum of 10.0, 0.5 gives the
        // too-small message, 10.0 passes and 10.5 gives the too-large message.
        if (minimum.compareTo(value) > 0) {
            currentErrorMessage = tooSmall(minimum);
            return false;
        } else if (maximum.compareTo(value) < 0) {
            currentErrorMessage = tooLarge(maximum);
            return false;
        }
        return true;
    }

    @Override
    protected Double parse(String text) {
        try {
            // Blank or whitespace-only text counts as 0 and still goes through the range check, so
            // with a minimum of 1.0 an empty field is reported as too small.
            return text.trim().isEmpty() ? 0d : Double.parseDouble(text);
        } catch (NumberFormatException ignored) {
            currentErrorMessage = INVALID_NUMBER;
        }
        return null;
    }
}
