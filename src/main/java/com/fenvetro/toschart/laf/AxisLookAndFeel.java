/*
 * Supplies the foreground color of a chart axis and the color of its scale lines.
 */
package com.fenvetro.toschart.laf;

import java.awt.Color;

public interface AxisLookAndFeel {

    Color getAxisForeground();

    Color getScaleLinesColor();
}
