/*
 * Converts a plot color of type C into an AWT Color using a look-and-feel value.
 */
package com.fenvetro.toschart.core.model.indicator;

import java.awt.Color;

public interface ColorConverter<C, L> {
    Color toColor(C color, L lookAndFeel);
}
