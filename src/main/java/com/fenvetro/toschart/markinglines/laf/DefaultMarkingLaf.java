/*
 * Fixed colors for the marking lines: dark blue for year ends, mid gray for day ends and red for
 * third Fridays.
 */
package com.fenvetro.toschart.markinglines.laf;

import java.awt.Color;

/**
 * Default {@link MarkingLaf} implementation.
 */
public class DefaultMarkingLaf implements MarkingLaf {
    @Override
    public Color getYearEndLineColor() {
        return new Color(0, 68, 125);
    }

    @Override
    public Color getDayEndLineColor() {
        return new Color(95, 95, 95);
    }

    @Override
    public Color getThirdFridayLineColor() {
        return Color.RED;
    }
}
