/*
 * Holds the current warnings of one category and reports each change to a shared listener, passing
 * the category with the warnings it had before the change.
 */
package com.fenvetro.toschart.core.model.warnings;

import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WarningsAgent {

	public static final HtmlPiece[] NO_WARNINGS = new HtmlPiece[0];

	private final String category;
	private final ModelListener<Pair<String, List<HtmlPiece>>> listener;
	private final List<HtmlPiece> warnings = new ArrayList<HtmlPiece>(3);

	/**
	 * Package-private constructor; WarningsStorage.createAgent builds agents with its forwarding
	 * listener.
	 */
	WarningsAgent(String category, ModelListener<Pair<String, List<HtmlPiece>>> listener) {
		this.category = category;
		this.listener = listener;
	}

	public String getKey() {
		return category;
	}

	/*
	 * A little bit optimization - remember warnings and fire update event
	 * only if they were changed.
	 */
	public void rememberWarnings(HtmlPiece ... warnings) {
		final List<HtmlPiece> newWarnings = Arrays.asList(warnings);
		// The snapshot is taken before clearing, so the event carries the previous warnings rather
		// than the new ones.
		final List<HtmlPiece> oldWarnings = Collections.unmodifiableList(new ArrayList<>(this.warnings));
		// Example: with old warnings [a], a call with (a) fires no event, while a call with no
		// arguments clears the list and fires with [a].
		if (newWarnings.equals(oldWarnings)) return;
		this.warnings.clear();
		this.warnings.addAll(newWarnings);
		listener.onModelChange(new Pair<>(category, oldWarnings));
	}

	public List<HtmlPiece> getWarnings() {
		return Collections.unmodifiableList(warnings);
	}

}
