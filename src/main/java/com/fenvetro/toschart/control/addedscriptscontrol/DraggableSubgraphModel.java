/*
 * Captures a lower subgraph's id and a copy of its items taken at construction; the array, which
 * getItems returns as is, doesn't follow later changes to the list.
 */
package com.fenvetro.toschart.control.addedscriptscontrol;

import com.fenvetro.toschart.control.subgraph.SubgraphId;

public class DraggableSubgraphModel {
	private final SubgraphId id;
	private final StudyModelItem[] items;

	public DraggableSubgraphModel(MutableSubgraphModel subgraphModel) {
		id = subgraphModel.getId();
		assert !SubgraphId.isUpperSubgraph(id);
		items = new StudyModelItem[subgraphModel.size()];
		subgraphModel.copyInto(items);
	}

	public SubgraphId getId() {
		return id;
	}

	public StudyModelItem[] getItems() {
		return items;
	}
}
