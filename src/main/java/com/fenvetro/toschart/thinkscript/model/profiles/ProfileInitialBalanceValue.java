/*
 * Exposes whether a profile has an initial balance, the row index range it covers and its color.
 */
package com.fenvetro.toschart.thinkscript.model.profiles;

import com.fenvetro.toschart.regular.laf.PaletteBasedColor;

public interface ProfileInitialBalanceValue {

    boolean hasInitialBalance();

    PaletteBasedColor getInitialBalanceColor();

    int getMinInitialBalanceIndex();

    int getMaxInitialBalanceIndex();

}
