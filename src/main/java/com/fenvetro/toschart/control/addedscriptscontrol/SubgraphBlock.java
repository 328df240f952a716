package com.fenvetro.toschart.control.addedscriptscontrol;

import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable snapshot of one subgraph: its id, the id it was created from, and its indicators.
 */
public final class SubgraphBlock {
    private final SubgraphId id;
    private final SubgraphId originalId;
    private final List<ThinkscriptBasedIndicator> indicators;

    /**
     * Creates new subgraph.
     *
     * @param id          an id of the subgraph
     * @param originalId  original id
     * @param indicators list of added Scripts on subgraph
     */
    public SubgraphBlock(SubgraphId id, SubgraphId originalId, List<ThinkscriptBasedIndicator> indicators) {
        this.id = id;
        this.originalId = originalId;
        // The list is copied, so later changes to the caller's list do not show here. A null list
        // throws.
        this.indicators = Collections.unmodifiableList(new ArrayList<>(indicators));
    }

    public SubgraphId getId() {
        return id;
    }

    public List<ThinkscriptBasedIndicator> getIndicators() {
        return indicators;
    }

    public SubgraphId getOriginalId() {
        return originalId;
    }

}
