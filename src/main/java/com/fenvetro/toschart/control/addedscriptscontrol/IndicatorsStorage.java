/*
 * Maps each study model to the indicator it belongs to, so subgraph lists that hold only models
 * can reach the indicator. It also carries the description storage that the subgraph code uses for
 * validity lookups. A drag-and-drop move takes two calls: drag records the moving models, then
 * drop re-keys their indicators to the models that replace them.
 */
package com.fenvetro.toschart.control.addedscriptscontrol;

import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores indicator-by-study relationship.
 */
public class IndicatorsStorage {
	private final Map<ThinkscriptIndicatorModel, ThinkscriptBasedIndicator> indicatorsMap = new HashMap<>();
	private final List<ThinkscriptIndicatorModel> dragged = new ArrayList<>();
	private final ThinkscriptDescriptionStorage descriptionStorage;

	public IndicatorsStorage(ThinkscriptDescriptionStorage descriptionStorage) {
		this.descriptionStorage = descriptionStorage;
	}

	public void add(ThinkscriptBasedIndicator indicator) {
		ThinkscriptIndicatorModel indicatorModel = indicator.getIndicatorModel();
		// Adding a model that is already present replaces its indicator.
		indicatorsMap.put(indicatorModel, indicator);
	}

	public ThinkscriptBasedIndicator remove(ThinkscriptIndicatorModel model) {
		return indicatorsMap.remove(model);
	}

	public void drag(List<ThinkscriptIndicatorModel> dragged) {
		this.dragged.clear();
		this.dragged.addAll(dragged);
	}

	/**
	 * Pairs by position: the indicator stored under the i-th dragged model moves to the i-th
	 * dropped model, so dropped must be as long as dragged. The dragged list is cleared
	 * afterwards.
	 */
	public void drop(List<ThinkscriptIndicatorModel> dropped) {
		final int size = dragged.size();
		assert dropped.size() == size;
		for (int i = 0; i < size; i++) {
			ThinkscriptBasedIndicator indicator = indicatorsMap.remove(dragged.get(i));
			indicatorsMap.put(dropped.get(i), indicator);
		}

		dragged.clear();
	}

	public ThinkscriptBasedIndicator get(ThinkscriptIndicatorModel model) {
		return indicatorsMap.get(model);
	}

	public ThinkscriptDescriptionStorage getDescriptionStorage() {
		return descriptionStorage;
	}
}
