/*
 * Supplies one fixed extended-session highlighting colour, either given to the constructor or
 * defaulting to translucent light gray.
 */
package com.fenvetro.toschart.highlighting.laf;

import java.awt.Color;

public class DefaultHighlightingLaf implements HighlightingLaf {

    private final Color highlightingColor;

    public DefaultHighlightingLaf() {
        // An alpha of 80 out of 255 lets the chart content underneath show through.
        this(new Color(Color.lightGray.getRed(), Color.lightGray.getGreen(), Color.lightGray.getBlue(), 80));
    }

    public DefaultHighlightingLaf(Color highlightingColor) {
        this.highlightingColor = highlightingColor;
    }

    @Override
    public Color getExtendedSessionHighlightingColor() {
        return highlightingColor;
    }
}
