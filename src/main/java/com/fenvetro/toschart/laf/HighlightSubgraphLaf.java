package com.fenvetro.toschart.laf;

import java.awt.Color;

/**
 * LnF for subgraph highlighting.
 */
public interface HighlightSubgraphLaf {

    /**
     * Color used to draw a highlighted subgraph.
     */
    Color getHighlightColor();
}
