package com.fenvetro.toschart.control.addedscriptscontrol;

import com.fenvetro.toschart.control.subgraph.SubgraphId;

import javax.swing.ListModel;

/**
 * A model of a set of {@link StudyModelItem}s representing a single subgraph.
 */
public interface SubgraphModel extends ListModel<StudyModelItem> {
    /**
     * @return A subgraph id of the subgraph
     */
    SubgraphId getId();
}
