/*
 * Holds the fixed colors of the default dark TV chart theme and turns them into a palette
 * look-and-feel through TvChartPaletteUtils. The two shared lists from PaletteLafBuilder are added
 * as the background and simple palettes.
 */
package com.fenvetro.toschart.tvchart.laf;

import com.fenvetro.toschart.regular.laf.PaletteLafBuilder;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;

import java.awt.Color;
import java.util.Arrays;

public class DefaultTvChartPaletteLafCreator {
    /**
     * Several roles share a value, for example the plot and neutral colors are both yellow, but
     * each is a separate constant, so changing one leaves the other unchanged.
     */
    private static final Color PLOT_COLOR = Color.YELLOW;
    private static final Color PLOT_BACKGROUND_COLOR = new Color(49, 49, 49);
    private static final Color MARK_COLOR = new Color(184, 184, 184);
    private static final Color AXIS_BACKGROUND_COLOR = new Color(49, 49, 49);
    private static final Color HEADER_BACKGROUND_COLOR = Color.BLACK;
    private static final Color HEADER_BORDER_COLOR = new Color(184, 184, 184);
    private static final Color SYMBOL_COLOR = Color.CYAN;
    private static final Color SYMBOL_DESC_COLOR = Color.WHITE;
    private static final Color TIMEFRAME_COLOR = Color.WHITE;
    private static final Color LABEL_COLOR = new Color(184, 184, 184);
    private static final Color UP_COLOR = Color.GREEN;
    private static final Color DOWN_COLOR = Color.RED;
    private static final Color NEUTRAL_COLOR = Color.YELLOW;
    private static final Color GRID_COLOR = Color.WHITE;

    /**
     * Private so the class serves only its static factory.
     */
    private DefaultTvChartPaletteLafCreator() {}

    /**
     * All fourteen arguments are Colors, so a swapped pair still compiles; the argument position
     * becomes the palette index that TvChartDefaultColor refers to.
     */
    public static PaletteLookAndFeel create() {
        return TvChartPaletteUtils.buildTvChartPaletteLaf(PLOT_COLOR, PLOT_BACKGROUND_COLOR,
                MARK_COLOR, AXIS_BACKGROUND_COLOR, HEADER_BACKGROUND_COLOR, HEADER_BORDER_COLOR, SYMBOL_COLOR,
                SYMBOL_DESC_COLOR, TIMEFRAME_COLOR, LABEL_COLOR, UP_COLOR, DOWN_COLOR, NEUTRAL_COLOR, GRID_COLOR,
                Arrays.asList(PaletteLafBuilder.BACKGROUND_COLORS),
                Arrays.asList(PaletteLafBuilder.DEFAULT_SIMPLE_PALETTE));
    }
}
