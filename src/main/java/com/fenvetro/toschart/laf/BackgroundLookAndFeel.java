/*
 * Supplies the single background color for a chart area.
 */
package com.fenvetro.toschart.laf;

import java.awt.Color;

public interface BackgroundLookAndFeel {

    Color getBackgroundColor();
}
