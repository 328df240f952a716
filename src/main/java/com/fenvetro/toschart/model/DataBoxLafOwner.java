/*
 * Adds access to the data box colors on top of the fractional-pips look-and-feel owner.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.laf.FractionalPipsLafOwner;

public interface DataBoxLafOwner extends FractionalPipsLafOwner {
    DataBoxLookAndFeel getDataBoxLookAndFeel();
}
