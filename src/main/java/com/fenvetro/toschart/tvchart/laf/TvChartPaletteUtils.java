/*
 * Defines the tvchart color palette and the symbolic references into it. Each TvChartDefaultColor
 * constant is a ChartColor naming the tvchart palette and a slot index. buildTvChartPaletteLaf
 * fills those slots in the same order and adds the background and simple palettes, all keyed by
 * name in one map. The enum indices and the argument order must stay in step, or a role resolves
 * to the wrong color.
 */
package com.fenvetro.toschart.tvchart.laf;

import com.fenvetro.toschart.regular.laf.DefaultPaletteLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

public class TvChartPaletteUtils {
    /**
     * Shared by the enum and the builder, so both refer to the same map key.
     */
    @NonNls
    private static final String TV_CHART_COLORS_PALETTE = "tvchart";

    /**
     * Index n refers to the (n+1)th argument of buildTvChartPaletteLaf; for example UP(10)
     * resolves to upColor, the eleventh entry.
     */
    public enum TvChartDefaultColor {
        PLOT(0),
        PLOT_BACKGROUND(1),
        MARK(2),
        AXIS_BACKGROUND(3),
        HEADER_BACKGROUND(4),
        HEADER_BORDER(5),
        SYMBOL(6),
        SYMBOL_DESC(7),
        TIMEFRAME(8),
        HEADER_LABEL(9),
        UP(10),
        DOWN(11),
        NEUTRAL(12),
        GRID(13);

        private final ChartColor chartColor;

        TvChartDefaultColor(int index) {
            // Built once when the enum initialises, so getChartColor returns the same instance on
            // every call.
            this.chartColor = new ChartColor(TV_CHART_COLORS_PALETTE, index);
        }

        public ChartColor getChartColor() {
            return chartColor;
        }
    }

    private TvChartPaletteUtils() {
    }

    public static PaletteLookAndFeel buildTvChartPaletteLaf(
            Color plotColor,
            Color plotBackgroundColor,
            Color markColor,
            Color axisBackgroundColor,
            Color headerBackgroundColor,
            Color headerBorderColor,
            Color symbolColor,
            Color symbolDescColor,
            Color timeFrameColor,
            Color labelColor,
            Color upColor,
            Color downColor,
            Color neutralColor,
            Color gridColor,
            List<Color> backgroundPalette,
            List<Color> mainPalette
    ) {
        // Keyed by palette name; a ChartColor names one of these keys plus an index into its list.
        Map<String, List<Color>> map = new HashMap<>();
        // List order fixes the indices: plotColor is 0 and gridColor is 13, matching PLOT and
        // GRID.
        map.put(TV_CHART_COLORS_PALETTE, Arrays.asList(
                plotColor,
                plotBackgroundColor,
                markColor,
                axisBackgroundColor,
                headerBackgroundColor,
                headerBorderColor,
                symbolColor,
                symbolDescColor,
                timeFrameColor,
                labelColor,
                upColor,
                downColor,
                neutralColor,
                gridColor
        ));
        // These two keys are literals here, unlike the tvchart key, which uses the shared
        // constant.
        map.put("background", backgroundPalette);
        map.put("simple", mainPalette);
        return new DefaultPaletteLookAndFeel(map);
    }
}
