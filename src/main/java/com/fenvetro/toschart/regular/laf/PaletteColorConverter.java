/*
 * Supplies one shared converter that resolves a palette-based color through the owner's palette
 * look and feel and returns null for a null color. converter() returns that same instance cast to
 * narrower type parameters.
 */
package com.fenvetro.toschart.regular.laf;

import com.fenvetro.toschart.core.model.indicator.ColorConverter;

public class PaletteColorConverter {

    @SuppressWarnings("unchecked")
    public static final ColorConverter<PaletteBasedColor, PaletteLafOwner> COLOR_CONVERTER =
        (color, laf) -> {
            if (color == null)
                return null;
            return color.getColor(laf.getPaletteLookAndFeel());
        };

    private PaletteColorConverter() {
    }

    @SuppressWarnings("unchecked")
    public static <C extends PaletteBasedColor, L extends PaletteLafOwner> ColorConverter<C, L> converter() {
        return (ColorConverter<C, L>) (ColorConverter) COLOR_CONVERTER;
    }
}
