/*
 * Keeps the ordered list of chart subgraphs an indicator editor shows: the symbol subgraph at
 * index 0, the volume subgraph at 1, then lower subgraphs, each a list of study items. Indicators
 * enter through loadIndicators or addToPreferredSubgraph and are routed by their location through
 * findIndexFor. Each is also recorded in a shared IndicatorsStorage that maps its study model back
 * to the indicator, and the update and remove calls keep that storage and the lists in step. After
 * each change checkSubgraphs drops empty lower subgraphs and keeps one empty lower subgraph last,
 * which is where new lower studies land.
 */
package com.fenvetro.toschart.control.addedscriptscontrol;

import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class AddedSubgraphModel implements SubgraphLayout, ListModel<SubgraphModel> {
	private final IndicatorsStorage indicatorsStorage;
	private final DefaultListModel<MutableSubgraphModel> listModel;
	/** 0-based. Increasing on creating new lower block. */
	private int nextLowerId;

	/**
	 * Indices 0 and 1 are fixed here as symbol and volume; findIndexFor and loadIndicators address
	 * those two by position.
	 */
	public AddedSubgraphModel(DefaultListModel<MutableSubgraphModel> listModel,
			ThinkscriptDescriptionStorage descriptionStorage) {
		this.listModel = listModel;
		indicatorsStorage = new IndicatorsStorage(descriptionStorage);
		listModel.addElement(SubgraphModelFactory.createSymbol(indicatorsStorage));
		listModel.addElement(SubgraphModelFactory.createVolume(indicatorsStorage));
	}

	/**
	 * Rebuilds the lists from a sorted map, so lower subgraphs are appended in key order after the
	 * cleared state. Items go in through addWithoutPreprocessing with false as the last argument,
	 * so the left-axis correction that addElement applies is skipped. Indicators that aren't
	 * ThinkscriptBasedIndicator are left out of both the lists and the storage.
	 */
	protected void loadIndicators(SortedMap<SubgraphId, List<? extends Indicator>> subgraphModels) {
		clear();
		for (Map.Entry<SubgraphId, List<? extends Indicator>> entry : subgraphModels.entrySet()) {
			SubgraphId id = entry.getKey();
			MutableSubgraphModel indicators;
			if (!SubgraphId.isUpperSubgraph(id)) {
				// We need to track max id of loaded blocks
				// to not create lower block with id corresponding loaded block on adding new block.
				nextLowerId = Math.max(nextLowerId, SubgraphId.getLowerIndex(id) + 1);
				MutableSubgraphModel lower = SubgraphModelFactory.createLower(id, indicatorsStorage);
				listModel.addElement(lower);
				indicators = lower;
			} else if (SubgraphId.SYMBOL_ID.equals(id)) {
				indicators = listModel.get(0);
			} else {
				indicators = listModel.get(1);
			}
			for (Indicator indicator : entry.getValue()) {
				if (!(indicator instanceof ThinkscriptBasedIndicator)) {
					// such indicator cannot be edited.
					continue;
				}

				ThinkscriptBasedIndicator study = (ThinkscriptBasedIndicator) indicator;
				indicatorsStorage.add(study);

				ThinkscriptIndicatorModel indicatorModel = study.getIndicatorModel();
				String indicatorId = indicatorModel.getCalculateSettings().getId();
				boolean invalid = indicatorsStorage.getDescriptionStorage().getDescription(indicatorId).isInvalid();
				StudyModelItem studyModelItem = new StudyModelItem(indicatorModel, invalid, false);
				indicators.addWithoutPreprocessing(indicators.size(), studyModelItem);
			}
		}
		checkSubgraphs();
	}

	private void clear() {
		// After clearing, i is decremented so the same index is checked again, and the loop moves
		// on once the entry there is empty. Subgraph objects and storage entries stay;
		// checkSubgraphs then prunes the empty lower subgraphs.
		for (int i = 0; i < listModel.size(); i++) {
			MutableSubgraphModel subgraphModel = listModel.getElementAt(i);
			if (!subgraphModel.isEmpty()) {
				subgraphModel.clear();
				i--;
			}
		}
		checkSubgraphs();
	}

	/**
	 * @param study indicator to add.
	 * @return newly added item and the subgraph it was added to.
	 */
	@Override
	public Pair<StudyModelItem, DefaultListModel<StudyModelItem>> addToPreferredSubgraph(
			ThinkscriptBasedIndicator study) {
		indicatorsStorage.add(study);
		ThinkscriptIndicatorModel indicatorModel = study.getIndicatorModel();
		int index = findIndexFor(indicatorModel.getIndicatorLocation());
		// The target is the trailing empty lower subgraph, which this study is about to fill, so a
		// new empty one is appended first to keep an empty subgraph last. Example: [symbol,
		// volume, L0 empty] with a LOWER study gives index 2, L1 is appended, and the study goes
		// into L0.
		if (index == listModel.size() - 1) {
			listModel.addElement(createNextLower());
		}
		// addElement dispatches to the MutableSubgraphModel override, which may turn off the left
		// axis of other stored left-axis studies in that subgraph before the item goes in.
		DefaultListModel<StudyModelItem> listModel = this.listModel.getElementAt(index);
		String id = indicatorModel.getCalculateSettings().getId();
		boolean invalid = indicatorsStorage.getDescriptionStorage().getDescription(id).isInvalid();
		StudyModelItem element = new StudyModelItem(indicatorModel, invalid, true);
		listModel.addElement(element);
		return new Pair<>(listModel.lastElement(), listModel);
	}

	public void checkSubgraphs() {
		// The bound is re-read each pass and excludes the last entry, so the trailing subgraph is
		// never removed here; i is decremented after a removal because the next entry shifts into
		// index i. Upper subgraphs stay even when empty. Example: [symbol, volume, L0 empty, L1
		// with two items, L2 empty] becomes [symbol, volume, L1, L2].
		for (int i = 0; i < getSize() - 1; i++) {
			SubgraphModel subgraphModel = getElementAt(i);
			if (!SubgraphId.isUpperSubgraph(subgraphModel.getId()) && subgraphModel.getSize() == 0) {
				listModel.removeElement(getElementAt(i));
				i--;
			}
		}

		// +1 subgraph is always empty (for convenient adding of new lower-studies).
		SubgraphModel lastSubgraph = getElementAt(getSize() - 1);
		// A new lower subgraph is appended when the last entry is an upper subgraph, as with only
		// symbol and volume present, or when it holds items.
		if (SubgraphId.isUpperSubgraph(lastSubgraph.getId()) || lastSubgraph.getSize() != 0) {
			listModel.addElement(createNextLower());
		}
	}

	public boolean containsIndicator(ThinkscriptIndicatorModel model) {
		return indicatorsStorage.get(model) != null;
	}

	/**
	 * @param oldModel old indicator
	 * @param newIndicator new indicator
	 * @return change subgraphs.
	 */
	public boolean updateIndicator(ThinkscriptIndicatorModel oldModel, ThinkscriptBasedIndicator newIndicator) {
		assert oldModel != null;
		// Both indices come from locations, not from where the item currently sits, so a
		// LOWER-to-LOWER edit compares size-1 with size-1 and is replaced in place.
		int originPrefferedBlockIndex = findIndexFor(oldModel.getIndicatorLocation());
		indicatorsStorage.add(newIndicator);
		indicatorsStorage.remove(oldModel);
		ThinkscriptIndicatorModel newIndicatorModel = newIndicator.getIndicatorModel();
		int newPrefferedBlockIndex = findIndexFor(newIndicatorModel.getIndicatorLocation());
		boolean needsMove = originPrefferedBlockIndex != newPrefferedBlockIndex;
		if (!needsMove) {
			replaceIndicator(oldModel, newIndicator);
		} else {
			remove(oldModel);
			addToPreferredSubgraph(newIndicator);
		}
		checkSubgraphs();
		// True only when the two locations map to different indices among symbol, volume and the
		// trailing lower subgraph.
		return needsMove;
	}

	public void removeIndicator(ThinkscriptIndicatorModel model) {
		indicatorsStorage.remove(model);
		remove(model);
		checkSubgraphs();
	}

	/**
	 * Every item whose model equals oldModel is swapped for an item built from the new model, with
	 * validity looked up by the new id. set takes MutableSubgraphModel's replacing path, which
	 * keeps the replaced position out of the left-axis correction.
	 */
	private void replaceIndicator(ThinkscriptIndicatorModel oldModel, ThinkscriptBasedIndicator newIndicator) {
		ThinkscriptIndicatorModel newModel = newIndicator.getIndicatorModel();
		for (int i = 0; i < getSize(); i++) {
			DefaultListModel<StudyModelItem> subgraphModel = listModel.getElementAt(i);
			for (int j = 0; j < subgraphModel.getSize(); j++) {
				ThinkscriptIndicatorModel indicatorModel = subgraphModel.get(j).getValue();
				String newId = newModel.getCalculateSettings().getId();
				if (oldModel.equals(indicatorModel)) {
					boolean invalid = indicatorsStorage.getDescriptionStorage().getDescription(newId).isInvalid();
					subgraphModel.set(j, new StudyModelItem(newModel, invalid, true));
				}
			}
		}
	}

	/**
	 * Touches only the lists; callers handle the storage and checkSubgraphs.
	 */
	private void remove(ThinkscriptIndicatorModel oldModel) {
		for (int i = 0; i < getSize(); i++) {
			DefaultListModel<StudyModelItem> subgraphModel = listModel.getElementAt(i);
			for (int j = 0; j < subgraphModel.getSize(); j++) {
				ThinkscriptIndicatorModel indicatorModel = subgraphModel.get(j).getValue();
				if (oldModel.equals(indicatorModel)) {
					subgraphModel.remove(j);
				}
			}
		}
	}

	/**
	 * Lower locations map to the last index, the trailing empty subgraph that checkSubgraphs
	 * keeps; with [symbol, volume, L0, L1] a LOWER study maps to 3.
	 */
	private int findIndexFor(IndicatorLocation location) {
		switch (location) {
		case BASE:
			return 0;
		case VOLUME:
			return 1;
		case LOWER: // Fall through
		case LOWER_OR_SUPERIMPOSE:
			return listModel.size() - 1;
		default:
			throw new IllegalArgumentException("Unknown indicator location: " + location);
		}
	}

	/**
	 * Empties every subgraph but keeps the subgraph list itself and the storage entries, and
	 * doesn't run checkSubgraphs.
	 */
	public void removeAllIndicators() {
		for (int i = 0; i < listModel.size(); i++) {
			DefaultListModel<StudyModelItem> indicators = listModel.getElementAt(i);
			if (!indicators.isEmpty()) {
				indicators.removeAllElements();
				i--;
			}
		}
	}

	/**
	 * @return null if {@code original} is first.
	 */
	@Override
	public DefaultListModel<StudyModelItem> previousSubgraph(DefaultListModel<StudyModelItem> original) {
		// Matching is by reference. Walking back from the match, subgraphs holding exactly one
		// THERMO study are skipped. Null also comes back when original isn't in the list or when
		// every earlier subgraph is skipped.
		if (listModel.get(0) == original) {
			return null;
		}
		for (int i = 1; i < listModel.size(); i++) {
			if (listModel.get(i) == original) {
				for (int j = i - 1; j >= 0; j--) {
					MutableSubgraphModel result = listModel.getElementAt(j);
					if (!isThermoSubgraph(result)) {
						return result;
					}
				}
			}
		}
		return null;
	}

	/**
	 * @return null if {@code original} is last.
	 */
	@Override
	public DefaultListModel<StudyModelItem> nextSubgraph(DefaultListModel<StudyModelItem> original) {
		// Mirrors previousSubgraph: the match is searched from the second-to-last entry down, then
		// later subgraphs are scanned forward past single-THERMO ones.
		if (getElementAt(getSize() - 1) == original) {
			return null;
		}
		for (int i = getSize() - 2; i >= 0; i--) {
			if (getElementAt(i) == original) {
				for (int j = i + 1; j < listModel.getSize(); j++) {
					MutableSubgraphModel result = listModel.getElementAt(j);
					if (!isThermoSubgraph(result)) {
						return result;
					}
				}
			}
		}
		return null;
	}

	@Override
	public SubgraphId subgraphsId(DefaultListModel<StudyModelItem> original) {
		for (int i = 0; i < getSize(); i++) {
			SubgraphModel subgraph = getElementAt(i);
			if (original.equals(subgraph)) {
				return subgraph.getId();
			}
		}
		return null;
	}

	/**
	 * True only for a subgraph holding exactly one item whose type is THERMO; previousSubgraph and
	 * nextSubgraph skip these.
	 */
	private static boolean isThermoSubgraph(MutableSubgraphModel result) {
		return result.getSize() == 1 && result.get(0).getValue().getType() == IndicatorType.THERMO;
	}

	protected MutableSubgraphModel createNextLower() {
		// The post-increment hands out the current index and advances it: with nextLowerId at 4,
		// the new subgraph gets index 4 and the field becomes 5.
		return SubgraphModelFactory.createLower(SubgraphId.createByIndex(nextLowerId++), indicatorsStorage);
	}

	//========== ListModel implementation methods =========//

	@Override
	public int getSize() {
		return listModel.getSize();
	}

	@Override
	public SubgraphModel getElementAt(final int index) {
		return listModel.getElementAt(index);
	}

	@Override
	public void addListDataListener(ListDataListener l) {
		// Listeners register on the outer list, so they hear subgraphs being added and removed,
		// not changes to the studies inside a subgraph.
		listModel.addListDataListener(l);
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		listModel.removeListDataListener(l);
	}

	protected IndicatorsStorage getIndicatorsStorage() {
		return indicatorsStorage;
	}

	/**
	 * Each item reporting isChanged() is replaced by one built from the same model and invalid
	 * flag, with false as the last argument. The replacement uses setWithoutPreprocessing, so no
	 * left-axis correction runs.
	 */
	public void applyAll() {
		for (int i = 0; i < listModel.size(); i++) {
			MutableSubgraphModel subgraphModel = listModel.get(i);
			for (int j = 0; j < subgraphModel.size(); j++) {
				StudyModelItem studyModelItem = subgraphModel.get(j);
				if (studyModelItem.isChanged()) {
					ThinkscriptIndicatorModel value = studyModelItem.getValue();
					StudyModelItem newModel = new StudyModelItem(value, studyModelItem.isInvalid(), false);
					subgraphModel.setWithoutPreprocessing(j, newModel);
				}
			}
		}
	}
}
