/*
 * Supplies the colors for drawing a pattern item: a border and fill pair for each candle kind (up,
 * down, doji, mixed), mixed-candle text colors and the index color.
 */
package com.fenvetro.toschart.patterns.wizard.laf;

import java.awt.Color;

public interface PatternItemLaf {
    Color getUpBorderColor();

    Color getUpFillColor();

    Color getDownBorderColor();

    Color getDownFillColor();

    Color getDojiBorderColor();

    Color getDojiFillColor();

    Color getMixedCandlesBorderColor();

    Color getMixedCandlesFillColor();

    Color getMixedCandlesTextColor();

    Color getMixedCandlesTextBackgroundColor();

    Color getIndexColor();
}
