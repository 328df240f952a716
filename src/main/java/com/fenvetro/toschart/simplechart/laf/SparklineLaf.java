package com.fenvetro.toschart.simplechart.laf;

import com.fenvetro.toschart.laf.BackgroundLafOwner;
import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;

import java.awt.Color;

/**
 * The interface which represents all the LAF that is used by the sparkline
 */
public interface SparklineLaf extends FontSizeConverterOwner, FontLafOwner, BackgroundLafOwner {

    /**
     * Color of the dot marking the last visible value.
     */
    Color getLastPriceDotColor();

    /**
     * Color of the horizontal line at the first visible value.
     */
    Color getInitialPriceLineColor();
}
