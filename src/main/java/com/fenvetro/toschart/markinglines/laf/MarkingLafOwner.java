package com.fenvetro.toschart.markinglines.laf;

import com.fenvetro.toschart.laf.FontLafOwner;

/**
 * Must be implemented by {@link com.fenvetro.toschart.core.chartlaf.ChartLookAndFeel} implementations
 * whose {@link #getMarkingLaf()} will be painted by marking painter.
 */
public interface MarkingLafOwner extends FontLafOwner {
    /**
     Retrieves marking lines look-and-feel.
     */
    MarkingLaf getMarkingLaf();
}
