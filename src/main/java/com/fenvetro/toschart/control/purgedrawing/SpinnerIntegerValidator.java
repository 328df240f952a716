/*
 * Validates integer text typed into a spinner editor, parsing it and then checking it against the
 * spinner's current SpinnerNumberModel minimum and maximum, which are read at each check so range
 * changes are followed. Failures leave their reason in currentErrorMessage.
 */
package com.fenvetro.toschart.control.purgedrawing;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.widgets.validation.DecimalNumberValidator;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class SpinnerIntegerValidator extends DecimalNumberValidator<Integer> {

	private final static String INVALID_NUMBER = LocalizerHook
			.getString_u("toschart.control.purgedrawing.SpinnerIntegerValidator.InvalidNumber",
					"Invalid number");

	private final JSpinner spinner;

	public SpinnerIntegerValidator(JSpinner spinner) {
		super(true);
		if (!(spinner.getModel() instanceof SpinnerNumberModel))
			throw new IllegalArgumentException("SpinnerDoubleValidator can work only with SpinnerNumberModel");
		this.spinner = spinner;
	}

	@Override
	protected boolean isInValidRange(Integer value) {
		SpinnerNumberModel spinnerNumberModel = (SpinnerNumberModel) spinner.getModel();
		Comparable<Integer> minimum = (Comparable<Integer>) spinnerNumberModel.getMinimum();
		Comparable<Integer> maximum = (Comparable<Integer>) spinnerNumberModel.getMaximum();

		// A minimum greater than the value means too small: with bounds 1 to 30, 0 fails here and
		// 31 fails the next check.
		if (minimum.compareTo(value) > 0) {
			currentErrorMessage = tooSmall(minimum);
			return false;
		}

		if (maximum.compareTo(value) < 0) {
			currentErrorMessage = tooLarge(maximum);
			return false;
		}
		return true;
	}

	@Override
	protected Integer parse(String text) {
		try {
			// Blank text becomes 0, which passes only when the range includes 0; only the
			// emptiness test trims, so " 5" and "2147483648" both throw and give the
			// invalid-number message.
			return text.trim().isEmpty() ? 0 : Integer.parseInt(text);
		} catch (NumberFormatException ignored) {
			currentErrorMessage = INVALID_NUMBER;
			return null;
		}
	}

}
