package com.fenvetro.toschart.regular.laf;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The default implementation of the {@link PaletteLookAndFeel} interface.
 */
public class DefaultPaletteLookAndFeel
    implements PaletteLookAndFeel, PaletteLafOwner
{
    private final Map<String, List<Color>> palettes;

    /**
     * Creates palette L&F by palettes map. Only for internal usage.
     * Please, use {@link PaletteLafBuilder} and don't worry about palettes map.
     *
     * @param palettes palette name to list of colors
     */
    public DefaultPaletteLookAndFeel(Map<String, List<Color>> palettes) {
        // Copies the map, so palettes the builder adds later do not appear here. The color lists
        // themselves are shared.
        this.palettes = new HashMap<String, List<Color>>(palettes);
    }

    public PaletteLookAndFeel getPaletteLookAndFeel() {
        return this;
    }

    public Color getColor(String paletteName, int index) {
        List<Color> palette = palettes.get(paletteName);
        if (palette == null)
            throw new IllegalArgumentException("Unknown palette name: " + paletteName);
        // The index wraps, e.g. 18 in a 16-color palette gives 2. A negative index makes List.get
        // throw, and an empty palette throws ArithmeticException.
        return palette.get(index % palette.size());
    }
}
