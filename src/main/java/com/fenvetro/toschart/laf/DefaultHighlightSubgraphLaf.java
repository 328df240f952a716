package com.fenvetro.toschart.laf;

import java.awt.Color;

/**
 * Default implementation of {@link com.fenvetro.toschart.laf.HighlightSubgraphLaf} look and feel
 */
public class DefaultHighlightSubgraphLaf implements HighlightSubgraphLaf {
    /**
     * Gray with alpha 80 of 255, so whatever lies under the highlight stays visible.
     */
    private static final Color HIGHLIGHT_COLOR = new Color(128, 128, 128, 80);

    @Override
    public Color getHighlightColor() {
        return HIGHLIGHT_COLOR;
    }
}
