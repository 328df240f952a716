/*
 * Gives the x-axis calculator and painter background, font and fractional-pip settings together
 * with the x-axis look and feel.
 */
package com.fenvetro.toschart.xaxis.laf;

import com.fenvetro.toschart.laf.BackgroundLafOwner;
import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.FractionalPipsLafOwner;

public interface XAxisLafOwner extends BackgroundLafOwner, FontLafOwner, FractionalPipsLafOwner {

    XAxisLookAndFeel getXAxisLookAndFeel();

}
