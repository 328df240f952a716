/*
 * Supplies the list of palette colors used to paint monkey bars.
 */
package com.fenvetro.toschart.thinkscript.model.profiles.monkeybars;

import com.fenvetro.toschart.regular.laf.PaletteBasedColor;

import java.util.List;

public interface MonkeyBarsColorSettings {

    List<PaletteBasedColor> getMonkeyColors();

}
