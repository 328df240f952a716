/*
 * Gives painters the highlighting look-and-feel through the chart graphics' look-and-feel.
 */
package com.fenvetro.toschart.highlighting.laf;

public interface HighlightingLafOwner {
    HighlightingLaf getHighlightingLaf();
}
