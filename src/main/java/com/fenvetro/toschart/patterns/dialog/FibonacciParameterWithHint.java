/*
 * Localized titles for the Fibonacci settings that carry a hint button; the parameter and quality
 * panels pass getTitle() as the hint's name.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum FibonacciParameterWithHint {
	/**
	 * Each title is looked up once, when the enum class initializes, and is kept in a final field,
	 * so getTitle returns that same string from then on.
	 */
	PATTERN_LENGTH(LocalizerHook.getString_u("toschart.patterns.dialog.FibonacciParameterWithHint.PatternLength", "Pattern Length")),
	DIRECTION(LocalizerHook.getString_u("toschart.patterns.dialog.FibonacciParameterWithHint.Direction", "Direction")),
	TIME_SYMMETRY(LocalizerHook.getString_u("toschart.patterns.dialog.FibonacciParameterWithHint.TimeSymmetry", "Time Symmetry")),
	PRICE_SYMMETRY(LocalizerHook.getString_u("toschart.patterns.dialog.FibonacciParameterWithHint.PriceSymmetry", "Price Symmetry")),
	CLARITY(LocalizerHook.getString_u("toschart.patterns.dialog.FibonacciParameterWithHint.Clarity", "Clarity"));

	private final String title;

	FibonacciParameterWithHint(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
