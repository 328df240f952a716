package com.fenvetro.toschart.markinglines.laf;

import java.awt.Color;

/**
 * Look-and-feel for new day lines, new year lines and option expires lines.
 */
public interface MarkingLaf {
    /**
     Retrieves year end line color.
     */
    Color getYearEndLineColor();

    /**
     Retrieves day end line color.
     */
    Color getDayEndLineColor();

    /**
     Retrieves third friday line color.
     */
    Color getThirdFridayLineColor();
}
