/*
 * Wraps a button whose text shows a name and a value, with the value in bold through an HTML
 * template. The raw value is stored separately, so the shrinking logic can re-trim it and the
 * tooltip can show it in full.
 */
package com.fenvetro.toschart.fred.ui.chart.toppanel;

import javax.swing.AbstractButton;

import org.jetbrains.annotations.NonNls;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

class NameValueButton {

	private static final String FULL_TEMPLATE = getString_u("toschart.fred.ui.chart.toppanel.NameValueButton.FullTemplate", "<html>%1$s: <b>%2$s</b></html>");
	@NonNls
	private static final String VALUE_TEMPLATE = "<html><b>%s</b></html>";
	private static final String TOOLTIP_TEMPLATE =
			getString_u("toschart.fred.ui.chart.toppanel.NameValueButton.TooltipTemplate", "%1$s: %2$s");
	private final AbstractButton button;
	private final String name;
	/**
	 * Starts empty, and the button text is not set here until setValue is called.
	 */
	private String value = "";

	public NameValueButton(AbstractButton button, String name) {
		this.button = button;
		this.name = name;
	}

	public AbstractButton getView() {
		return button;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Stores the raw value and sets the formatted "name: value" text on the button together, so
	 * getValue always returns the unformatted string.
	 */
	public void setValue(String value) {
		this.value = value;
		button.setText(formatNameValueText(value));
	}

	private String formatNameValueText(String value) {
		return String.format(FULL_TEMPLATE, name, value);
	}

	public static String formatValueText(String value) {
		return String.format(VALUE_TEMPLATE, value);
	}

	public String formatTooltip() {
		return String.format(TOOLTIP_TEMPLATE, name, value);
	}
}
