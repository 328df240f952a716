/*
 * Exposes the point of control row, the value area's high and low rows, and their colors.
 */
package com.fenvetro.toschart.thinkscript.model.profiles;

import com.fenvetro.toschart.regular.laf.PaletteBasedColor;

public interface ProfilePocVaValue {

    PaletteBasedColor getPocColor();

    int getPocIndex();

    PaletteBasedColor getVaColor();

    int getHighVaIndex();

    int getLowVaIndex();
}
