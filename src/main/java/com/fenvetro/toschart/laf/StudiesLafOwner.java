/*
 * Adds studies look-and-feel access on top of base icons.
 */
package com.fenvetro.toschart.laf;

public interface StudiesLafOwner extends BaseIconsLafOwner {
    StudiesLookAndFeel getStudiesLookAndFeel();
}
