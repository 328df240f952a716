/*
 * Gives subgraph borders one fixed, fully opaque RGB color shared by every instance.
 */
package com.fenvetro.toschart.laf;

import java.awt.Color;

public class DefaultSubgraphBorderLaf implements SubgraphBorderLaf {
    private static final Color BORDER_COLOR = new Color(0, 68, 125);

    @Override
    public Color getBorderColor() {
        return BORDER_COLOR;
    }
}
