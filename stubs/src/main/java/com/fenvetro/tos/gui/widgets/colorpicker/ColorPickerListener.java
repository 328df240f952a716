// Stand-in for the trading platform's colour picker callback.
package com.fenvetro.tos.gui.widgets.colorpicker;

import java.awt.Color;

/**
 * Told which colour the user picked.
 */
public interface ColorPickerListener {

    /** A colour chosen freely, outside the palette. */
    void colorChanged(Color customColor);

    /** The palette colour at {@code selectedItem}. */
    void colorChanged(Color[] palette, int selectedItem);
}
