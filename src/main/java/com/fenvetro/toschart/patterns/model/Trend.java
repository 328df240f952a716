/*
 * Lists the trend kinds a pattern scan can ask for. Each constant carries a display name from
 * LocalizerHook, returned by getName, and a fixed id that fromString matches without regard to
 * case.
 */
package com.fenvetro.toschart.patterns.model;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.Named;

import org.jetbrains.annotations.NonNls;

/**
 * Pattern scan parameter, which describes type of trends expected to
 * be detected
 */
public enum Trend implements Named {
	CONTINUATION(LocalizerHook.getString_u(
		"toschart.patterns.model.Trend.Continuation", "Continuation"),
		"Continuation"
	),
	REVERSAL(LocalizerHook.getString_u("toschart.patterns.model.Trend.Reversal", "Reversal"),
		"Reversal"
	),
	BOTH(LocalizerHook.getString_u("toschart.patterns.model.Trend.Both", "Both"),
		"Both"
	);

	private final String name;
	private final String id;

	Trend(String name, @NonNls String id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Matching uses the fixed id, not the display name, so "reversal" gives REVERSAL in any
	 * locale. Unknown text returns null, and null text throws NullPointerException.
	 */
	public static Trend fromString(String text) {
		for (Trend trend : values()) {
			if (text.equalsIgnoreCase(trend.id)) {
				return trend;
			}
		}
		return null;
	}
}
