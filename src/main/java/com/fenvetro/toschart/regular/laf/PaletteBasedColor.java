package com.fenvetro.toschart.regular.laf;

import java.awt.Color;

/**
 * It is color which depends on look and feel, and can map to some palette.
 */
public interface PaletteBasedColor {

    /**
     * Returns the color according the to palette.
     *
     * @param laf laf
     *
     * @return color
     */
    public Color getColor(PaletteLookAndFeel laf);

}
