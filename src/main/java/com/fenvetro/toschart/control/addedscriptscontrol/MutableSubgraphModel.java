package com.fenvetro.toschart.control.addedscriptscontrol;

import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import javax.swing.DefaultListModel;

/**
 * Every public add and set goes through autocorrect; the WithoutPreprocessing methods skip it.
 */
abstract class MutableSubgraphModel extends DefaultListModel<StudyModelItem> implements SubgraphModel {
	private final SubgraphId subgraphId;
	protected final IndicatorsStorage indicatorsStorage;
	private int indexBeingReplaced = -1;

	protected MutableSubgraphModel(SubgraphId subgraphId, IndicatorsStorage indicatorsStorage) {
		this.subgraphId = subgraphId;
		this.indicatorsStorage = indicatorsStorage;
	}

	/**
	 * Warning: may add new studies to {@link #indicatorsStorage} and replace left-axis studies in this list model.
	 */
	protected StudyModelItem autocorrect(StudyModelItem element) {
		replaceNeedlessLeftAxisStudies(element);
		return element;
	}

	/**
	 * Before a left-axis element goes in, each left-axis item already here that has a stored
	 * indicator is replaced by a copy with the left axis off, except the item the element replaces.
	 * Items with no stored indicator keep their axis.
	 */
	protected final void replaceNeedlessLeftAxisStudies(StudyModelItem element) {
		if (!element.getValue().getUiSettings().isLeftAxis()) {
			return;
		}
		for (int i = 0; i < getSize(); i++) {
			StudyModelItem item = get(i);
			if (i != indexBeingReplaced && item.getValue().getUiSettings().isLeftAxis() && indicatorsStorage.get(item.getValue()) != null) {
				setWithoutPreprocessing(i, copyWithAxis(item, false));
			}
		}
	}

	/**
	 * Runs only the left-axis step, not an overriding autocorrect.
	 */
	public StudyModelItem setAfterEdit(int index, StudyModelItem element) {
		indexBeingReplaced = index;
		try {
			replaceNeedlessLeftAxisStudies(element);
		} finally {
			indexBeingReplaced = -1;
		}
		return super.set(index, element);
	}

	/**
	 * Creates new indicator with the same settings but another axisUi and replacing old study in storage.
	 *
	 * @param element old indicator model item
	 * @param leftAxis axisUi flag value
	 * @return new {@link StudyModelItem}.
	 */
	protected StudyModelItem copyWithAxis(StudyModelItem element, boolean leftAxis) {
		ThinkscriptIndicatorModel oldIndicatorModel = element.getValue();
		// The old model must be in the storage, or remove returns null and copy fails.
		// replaceNeedlessLeftAxisStudies checks this before calling.
		ThinkscriptBasedIndicator newIndicator = indicatorsStorage.remove(oldIndicatorModel).copy();
		newIndicator.assignLeftAxis(leftAxis);
		indicatorsStorage.add(newIndicator);
		return new StudyModelItem(newIndicator.getIndicatorModel(), element.isInvalid(), true);
	}

	public StudyModelItem setWithoutPreprocessing(int index, StudyModelItem element) {
		return super.set(index, element);
	}

	public void addWithoutPreprocessing(int index, StudyModelItem element) {
		super.add(index, element);
	}

	@Override
	public void addElement(StudyModelItem element) {
		super.addElement(autocorrect(element));
	}

	@Override
	public void insertElementAt(StudyModelItem element, int index) {
		super.insertElementAt(autocorrect(element), index);
	}

	@Override
	public void setElementAt(StudyModelItem element, int index) {
		super.setElementAt(autocorrectReplacing(index, element), index);
	}

	@Override
	public void add(int index, StudyModelItem element) {
		super.add(index, autocorrect(element));
	}

	@Override
	public StudyModelItem set(int index, StudyModelItem element) {
		return super.set(index, autocorrectReplacing(index, element));
	}

	/**
	 * Autocorrects an element that replaces the item at index, leaving that item's axis alone.
	 */
	private StudyModelItem autocorrectReplacing(int index, StudyModelItem element) {
		indexBeingReplaced = index;
		try {
			return autocorrect(element);
		} finally {
			indexBeingReplaced = -1;
		}
	}

	@Override
	public SubgraphId getId() {
		return subgraphId;
	}

	@Override
	public String toString() {
		return subgraphId + ":" + super.toString();
	}
}
