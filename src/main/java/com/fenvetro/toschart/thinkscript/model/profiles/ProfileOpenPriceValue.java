/*
 * Exposes a profile's open price and the color to paint it with.
 */
package com.fenvetro.toschart.thinkscript.model.profiles;

import com.fenvetro.toschart.regular.laf.PaletteBasedColor;

public interface ProfileOpenPriceValue {

    PaletteBasedColor getOpenColor();

    double getOpen();

}
