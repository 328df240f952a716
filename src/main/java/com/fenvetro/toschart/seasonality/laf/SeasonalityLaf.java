/*
 * Color source for the seasonality month background bands and the highlighted ranges.
 */
package com.fenvetro.toschart.seasonality.laf;

import java.awt.Color;

public interface SeasonalityLaf {

    Color[] getSeasonalityBackgroundColors();

    Color getHighlightingColor();
}
