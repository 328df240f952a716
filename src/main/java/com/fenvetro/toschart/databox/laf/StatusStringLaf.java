/*
 * Colors for the status string; extending the font and fractional pips owners lets one object
 * supply all of its styling.
 */
package com.fenvetro.toschart.databox.laf;

import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.FractionalPipsLafOwner;

import java.awt.Color;

public interface StatusStringLaf extends FractionalPipsLafOwner, FontLafOwner {
    Color getStatusForeground();

    Color getStatusStringBackground();

    Color getStatusStrFstPartColor();

    Color getBorderColor();

    Color getStatusStringPriceColor();
}
