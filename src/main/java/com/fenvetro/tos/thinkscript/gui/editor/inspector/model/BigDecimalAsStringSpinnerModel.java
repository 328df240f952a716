/*
 * Spinner model for decimal inputs held as text: valid decimal text steps up or down by a fixed
 * BigDecimal extent, while text that does not parse stays as it is.
 */
package com.fenvetro.tos.thinkscript.gui.editor.inspector.model;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class BigDecimalAsStringSpinnerModel extends NumberAsStringSpinnerModel<BigDecimal> {

	private final BigDecimal extent;

	public BigDecimalAsStringSpinnerModel(NumberFormat format, BigDecimal extent, String stringValue) {
		super(format, stringValue);
		this.extent = extent;
	}

	@Override
	protected BigDecimal tryParse(String stringValue) {
		try {
			// Text such as "abc" or "" makes the constructor throw; null is returned so the base
			// model keeps the raw string.
			return new BigDecimal(stringValue);
		} catch (NumberFormatException ignored) {
			return null;
		}
	}

	@Override
	protected BigDecimal increment(BigDecimal numberValue) {
		// Arithmetic is exact, so 0.1 plus an extent of 0.2 gives 0.3 with no rounding.
		return numberValue.add(extent);
	}

	@Override
	protected BigDecimal decrement(BigDecimal numberValue) {
		return numberValue.subtract(extent);
	}
}
