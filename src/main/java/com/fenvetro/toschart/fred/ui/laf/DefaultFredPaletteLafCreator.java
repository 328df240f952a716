/*
 * Builds the default palette look and feel from four fixed colors, a dark gray background plus
 * plot, grid and cross colors, and the shared background and simple palettes from
 * PaletteLafBuilder, all passed to FredPaletteUtils.
 */
package com.fenvetro.toschart.fred.ui.laf;

import com.fenvetro.toschart.regular.laf.PaletteLafBuilder;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;

import java.awt.Color;
import java.util.Arrays;

/**
 * Default Fred palette {@link PaletteLookAndFeel} creator.
 */
public class DefaultFredPaletteLafCreator {

    private static final Color BACKGROUND_COLOR = new Color(49, 49, 49);
    private static final Color PLOT_COLOR = new Color(59, 114, 192);
    private static final Color GRID_COLOR = new Color(184, 184, 184);
    private static final Color CROSS_COLOR = new Color(164, 161, 142);

    private DefaultFredPaletteLafCreator() {
    }

    /**
     * Creates default Fred palette {@link PaletteLookAndFeel}.
     *
     * @return created laf.
     */
    public static PaletteLookAndFeel create() {
        // Argument order matters: background, plot, grid and cross become entries 0 to 3 of the
        // "fred" palette, which the DEFAULT_* ChartColor constants in FredPaletteUtils point at by
        // index.
        return FredPaletteUtils.buildFredPaletteLaf(BACKGROUND_COLOR, PLOT_COLOR, GRID_COLOR, CROSS_COLOR,
                Arrays.asList(PaletteLafBuilder.BACKGROUND_COLORS),
                Arrays.asList(PaletteLafBuilder.DEFAULT_SIMPLE_PALETTE)
        );
    }

}
