package com.fenvetro.toschart.fred.ui.laf;

import com.fenvetro.toschart.regular.laf.DefaultPaletteLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

/**
 * Utils for working with palette cores.
 */
public class FredPaletteUtils {

    /**
     * The palette name ChartColor uses to find the four colors registered in buildFredPaletteLaf.
     */
    @NonNls
    private static final String FRED_COLORS_PALETTE = "fred";

    /**
     * Each index selects an entry from the list put under FRED_COLORS_PALETTE: 0 background, 1
     * plot, 2 grid, 3 cross.
     */
    public static final ChartColor DEFAULT_BACKGROUND = new ChartColor(FRED_COLORS_PALETTE, 0);
    public static final ChartColor DEFAULT_PLOT = new ChartColor(FRED_COLORS_PALETTE, 1);
    public static final ChartColor DEFAULT_GRID = new ChartColor(FRED_COLORS_PALETTE, 2);
    public static final ChartColor DEFAULT_CROSS = new ChartColor(FRED_COLORS_PALETTE, 3);

    private FredPaletteUtils() {
    }

    /**
     * Build {@link PaletteLookAndFeel} with given palette colors.
     *
     * @param backgroundColor color to be used as background
     * @param plotColor to be used as plot color
     * @param gridColor color to be used as grid color
     * @param crossColor color to be used as cross color
     * @param backgroundPalette {@link List} of {@link Color} used as background palette
     * @param mainPalette {@link List} of {@link Color} used as main palette
     * @return created palette {@link PaletteLookAndFeel}.
     */
    public static PaletteLookAndFeel buildFredPaletteLaf(Color backgroundColor,
                                                         Color plotColor,
                                                         Color gridColor,
                                                         Color crossColor,
                                                         List<Color> backgroundPalette,
                                                         List<Color> mainPalette) {
        Map<String, List<Color>> palettes = new HashMap<>();
        // The argument order here defines those indices, so reordering it silently swaps which
        // color each DEFAULT_* constant shows.
        palettes.put(FRED_COLORS_PALETTE, Arrays.asList(backgroundColor, plotColor, gridColor, crossColor));
        // The given lists are stored directly under the names "background" and "simple", without
        // copying.
        palettes.put("background", backgroundPalette);
        palettes.put("simple", mainPalette);

        return new DefaultPaletteLookAndFeel(palettes);
    }

}
