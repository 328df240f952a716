/*
 * Holds one subgraph model per subgraph id, sorted by SUBGRAPH_ID_COMPARATOR. The sorting gives
 * every set the same iteration order, which the pairwise comparisons in ChartingSetsManager rely
 * on.
 */
package com.fenvetro.toschart.core.chartsets;

import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.control.subgraph.SubgraphStorableModel;

import java.util.Map;
import java.util.TreeMap;

/**
 * A collection of indicators saved with a user-defined name.
 */
public class StudySet {
    /**
     * Sorted by subgraph id, so iteration order does not depend on the order of insertion.
     */
    private final Map<SubgraphId, SubgraphStorableModel> subgraphModels =
            new TreeMap<SubgraphId, SubgraphStorableModel>(SubgraphId.SUBGRAPH_ID_COMPARATOR);

    public Map<SubgraphId, SubgraphStorableModel> getSubgraphModels() {
        return subgraphModels;
    }

    public void setSubgraphModels(Map<SubgraphId, SubgraphStorableModel> subgraphModels) {
        // Replaces the content; the passed map itself is not kept, only its entries.
        this.subgraphModels.clear();
        this.subgraphModels.putAll(subgraphModels);
    }
}
