/*
 * Registry of warning agents, one per category, whose changes are all forwarded as events of this
 * model through one shared listener. getAllWarnings gives a fresh snapshot map of the non-empty
 * categories.
 */
package com.fenvetro.toschart.core.model.warnings;

import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.SubscribableModel;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WarningsStorage extends SubscribableModel<Pair<String, List<HtmlPiece>>>
		implements ChartWarnings {

	private final Map<String, WarningsAgent> agents = new HashMap<String, WarningsAgent>();
	private final ModelListener<Pair<String, List<HtmlPiece>>> listener = new ModelListener<Pair<String,List<HtmlPiece>>>() {
		@Override
		public void onModelChange(Pair<String, List<HtmlPiece>> event) {
			fireEvent(event);
		}
	};

	public WarningsAgent createAgent(String category) {
		// Categories must be unique; a second createAgent with the same name throws instead of
		// replacing the first agent.
		if (agents.containsKey(category)) {
			throw new IllegalStateException("warnings category '" + category + "' already exists");
		}
		final WarningsAgent result = new WarningsAgent(category, listener);
		agents.put(category, result);
		return result;
	}

	@Override
	public Map<String, List<HtmlPiece>> getAllWarnings() {
		final Map<String, List<HtmlPiece>> result = new HashMap<String, List<HtmlPiece>>();
		for (WarningsAgent agent : agents.values()) {
			final List<HtmlPiece> warnings = agent.getWarnings();
			// Empty categories are left out; the values are unmodifiable views of each agent's
			// live list.
			if (!warnings.isEmpty()) {
				result.put(agent.getKey(), warnings);
			}
		}
		return result;
	}

}
