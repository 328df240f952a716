/*
 * Shrinks a NameValueButton's text in steps when space runs short. Text index 0 shows the full
 * value in bold without the name. Each higher index trims the value to a width that halves with
 * every step, starting from the width measured for state 1. The base class is given
 * numberOfValueTrims + 1 text states. Any state other than 0 sets a tooltip with the full name and
 * value, so trimmed text can still be read.
 */
package com.fenvetro.toschart.fred.ui.chart.toppanel;

import java.awt.Insets;

import javax.swing.AbstractButton;

import static com.fenvetro.toschart.fred.ui.FredUiUtils.formatTrimmedText;
import static com.fenvetro.toschart.fred.ui.chart.toppanel.NameValueButton.formatValueText;

class NameAndValueButtonShrinkingLogic extends TextChangingShrinkableLogic<AbstractButton> {

	private static final double WIDTH_CHANGE_COEF = 0.5;
	private final NameValueButton nameValueButton;

	public NameAndValueButtonShrinkingLogic(NameValueButton nameValueButton, int numberOfValueTrims,
			boolean hasHiddenState) {
		super(nameValueButton.getView(), "text", numberOfValueTrims + 1, hasHiddenState);
		// Zero is accepted and gives a single text state, the full value.
		if (numberOfValueTrims < 0) {
			throw new IllegalArgumentException("Number of value trims should be positive");
		}
		this.nameValueButton = nameValueButton;
		fillWidths(nameValueButton.getView());
	}

	@Override
	protected String chooseText(AbstractButton button, int textChangeIndex) {
		boolean showFullValue = textChangeIndex == 0;
		return showFullValue ?
				formatValueText(nameValueButton.getValue()) :
				trimValueText(button, textChangeIndex);
	}

	@Override
	protected void updateTooltip(AbstractButton button, int stateIndex) {
		boolean originalState = stateIndex == 0;
		String tooltip = originalState ? null : nameValueButton.formatTooltip();
		button.setToolTipText(tooltip);
	}

	private String trimValueText(AbstractButton button, int numberOfTrims) {
		// The width of state 1 is the baseline, and trim n allows 0.5^n of it. For example, a
		// baseline of 200 px with 2 trims gives 200 × 0.25 = 50 px; left and right insets of 5
		// each leave 40 px for the text.
		int componentWithValueWidth = getStateWidth(button, 1);
		double trimmingCoef = Math.pow(WIDTH_CHANGE_COEF, numberOfTrims);
		int maxComponentWidth = (int) Math.round(componentWithValueWidth * trimmingCoef);
		Insets insets = button.getInsets();
		int maxTextWidth = maxComponentWidth - insets.left - insets.right;
		// Trims the raw value, not the HTML text, and then re-applies the bold template.
		String trimmedValue = formatTrimmedText(button, maxTextWidth, nameValueButton.getValue());
		return formatValueText(trimmedValue);
	}

	@Override
	protected String getText(AbstractButton button) {
		return button.getText();
	}

	@Override
	protected void setText(AbstractButton button, String text) {
		button.setText(text);
	}
}
