package com.fenvetro.toschart.laf;

/**
 * Provider for {@link HighlightSubgraphLaf}
 */
public interface HighlightSubgraphLafOwner {

    /**
     * Returns the look and feel used for subgraph highlighting.
     */
    HighlightSubgraphLaf getHighlightSubgraphLaf();

}
