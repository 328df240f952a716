/*
 * Look-and-feel owner that adds seasonality colors on top of the palette look-and-feel.
 */
package com.fenvetro.toschart.seasonality.laf;

import com.fenvetro.toschart.regular.laf.PaletteLafOwner;

public interface SeasonalityLafOwner extends PaletteLafOwner {

    SeasonalityLaf getSeasonalityLaf();

}
