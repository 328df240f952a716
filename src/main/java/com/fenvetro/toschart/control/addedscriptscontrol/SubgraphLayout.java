/*
 * Declares how the added-scripts control moves across subgraph list models: it finds the subgraph
 * before or after a given one, gets a subgraph's id, and places a new indicator in its preferred
 * subgraph. That last call returns the new item paired with the model that received it.
 */
package com.fenvetro.toschart.control.addedscriptscontrol;

import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.util.Pair;

import javax.swing.DefaultListModel;

public interface SubgraphLayout {
    DefaultListModel<StudyModelItem> previousSubgraph(DefaultListModel<StudyModelItem> pivotSubgraph);

    DefaultListModel<StudyModelItem> nextSubgraph(DefaultListModel<StudyModelItem> pivotSubgraph);

    SubgraphId subgraphsId(DefaultListModel<StudyModelItem> subgraph);

    Pair<StudyModelItem, DefaultListModel<StudyModelItem>> addToPreferredSubgraph(ThinkscriptBasedIndicator indicator);
}
