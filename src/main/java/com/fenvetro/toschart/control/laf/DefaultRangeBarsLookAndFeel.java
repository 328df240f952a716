/*
 * Supplies range-bar icons from RangeBarsIconInfo: the CUSTOM entry for custom ranges, otherwise
 * the entry that RangeBarsIconInfo matches to the given PriceRange.
 */
package com.fenvetro.toschart.control.laf;

import com.fenvetro.toschart.central.rangebars.PriceRange;
import com.fenvetro.toschart.control.RangeBarsIconInfo;

import javax.swing.Icon;

public class DefaultRangeBarsLookAndFeel implements RangeBarsLookAndFeel {
    @Override
    public Icon getCustomPriceRangeIcon() {
        return RangeBarsIconInfo.CUSTOM.getChartingIcon().getIcon();
    }

    @Override
    public Icon getPriceRangeIcon(PriceRange range) {
        return RangeBarsIconInfo.getChartingIcon(range).getIcon();
    }
}
