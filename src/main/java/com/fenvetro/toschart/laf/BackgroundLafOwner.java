/*
 * Exposes a BackgroundLookAndFeel, the source of a background color.
 */
package com.fenvetro.toschart.laf;

public interface BackgroundLafOwner {
    BackgroundLookAndFeel getBackgroundLookAndFeel();
}
