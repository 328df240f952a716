/*
 * Combines Y-axis, background, font and fractional-pip look-and-feel access.
 */
package com.fenvetro.toschart.laf;

public interface YAxisLafOwner extends BackgroundLafOwner, FontLafOwner, FractionalPipsLafOwner {
    YAxisLookAndFeel getYAxisLookAndFeel();
}
