package com.fenvetro.toschart.laf;

import java.awt.Color;

/**
 * Color for the border drawn around a subgraph.
 */
public interface SubgraphBorderLaf {
    /**
     * @return LnF border color
     */
    Color getBorderColor();
}
