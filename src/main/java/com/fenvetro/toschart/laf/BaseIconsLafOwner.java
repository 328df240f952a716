/*
 * Exposes a BaseIconsLookAndFeel, the source of shared general-purpose icons.
 */
package com.fenvetro.toschart.laf;

public interface BaseIconsLafOwner {
    BaseIconsLookAndFeel getBaseIconsLookAndFeel();
}
