/*
 * Exposes a profile's close price and the color to paint it with.
 */
package com.fenvetro.toschart.thinkscript.model.profiles;

import com.fenvetro.toschart.regular.laf.PaletteBasedColor;

public interface ProfileClosePriceValue {

    PaletteBasedColor getCloseColor();

    double getClose();

}
