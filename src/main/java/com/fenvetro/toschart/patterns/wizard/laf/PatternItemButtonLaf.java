/*
 * Supplies the border, fill, mixed-candle text and trend-label colors, plus the menu icon, used to
 * draw a pattern item button in one interaction state.
 */
package com.fenvetro.toschart.patterns.wizard.laf;

import java.awt.Color;

import javax.swing.Icon;

public interface PatternItemButtonLaf {
    Color getCandleButtonBorderColor();

    Color getCandleButtonFillColor();

    Color getMixedCandlesTextColor();

    Color getMixedCandlesTextBackgroundColor();

    Color getTrendLabelTextColor();

    Color getTrendLabelBackgroundColor();

    Icon getMenuIcon();
}
