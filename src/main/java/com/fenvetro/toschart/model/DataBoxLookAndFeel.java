/*
 * Supplies the four colors used to paint the floating data box: background, border, and OHLC names
 * and values.
 */
package com.fenvetro.toschart.model;

import java.awt.Color;

public interface DataBoxLookAndFeel {
    Color getFloatingDataBoxBackgroundColor();
    Color getFloatingDataBoxBorderColor();
    Color getFloatingDataBoxOhlcNameColor();
    Color getFloatingDataBoxOhlcValueColor();
}
