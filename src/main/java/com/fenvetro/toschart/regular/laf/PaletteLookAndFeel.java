package com.fenvetro.toschart.regular.laf;

import java.awt.Color;

/**
 * Palette L&F allows to use colors from given palette with given index. Palette colors are defined by L&F instance,
 * it permit to change the colors of the entire palette together.
 * <p/>
 * The clients are responsible for use correct palette names in their usage of this interface.
 */
public interface PaletteLookAndFeel {

    /**
     * Returns color from given palette with given index
     *
     * @param paletteName name of the palette
     * @param index color index
     *
     * @return palette color from given palette with given index
     *
     * @throws IllegalArgumentException if given palette is not esists
     */
    public Color getColor(String paletteName, int index);
}
