/*
 * Lets a row recompute its hover highlight from the pointer's current position.
 */
package com.fenvetro.toschart.regular.widgets.clickablelist;

public interface HighlightableCellComponent {
    void updateHighlighting();
}
