/*
 * Contract for range-bar icons: one for custom ranges, one per PriceRange.
 */
package com.fenvetro.toschart.control.laf;

import com.fenvetro.toschart.central.rangebars.PriceRange;

import javax.swing.Icon;

public interface RangeBarsLookAndFeel {
    Icon getCustomPriceRangeIcon();
    Icon getPriceRangeIcon(PriceRange range);
}
