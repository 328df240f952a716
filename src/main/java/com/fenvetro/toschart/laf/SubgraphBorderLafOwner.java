package com.fenvetro.toschart.laf;

/**
 * Gives access to the look and feel for subgraph borders.
 */
public interface SubgraphBorderLafOwner {
    /**
     * @return LnF border for subgraph
     */
    SubgraphBorderLaf getSubgraphBorderLaf();
}
