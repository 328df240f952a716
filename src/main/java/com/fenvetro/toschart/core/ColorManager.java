/*
 * Exposes a colour, a multicolour flag and per-plot palette colours, readable as a map or by plot
 * name and settable by plot name.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.data.CustomColor;

import java.util.Map;

public interface ColorManager {

    boolean getMulticolored();

    CustomColor getColor();

    Map<String, CustomColor> getPaletteRO();

    CustomColor getPaletteColor(String plotName);

    void putPaletteColor(String plotName, CustomColor paletteValue);
}
