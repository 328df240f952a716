package com.fenvetro.toschart.laf;

/**
 * Specific part of look and feel which related to fractional pips.
 */
public interface FractionalPipsLookAndFeel {

    /**
     * Returns font size for fractional pips.
     */
    int getFractionalPipFontSize();

}
