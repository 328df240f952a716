/*
 * Sets up alternating background colors for earnings subgraphs. buildPaletteLaf registers a
 * two-color palette under one key. createColorProvider hands out color references into that key,
 * picked by the parity of the subgraph index. The references only resolve to the intended colors
 * when the palette built here is the one used to look them up.
 */
package com.fenvetro.toschart.earnings.common.laf;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.regular.laf.DefaultPaletteLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class EarningsPaletteUtil {

    @NonNls
    private static final String EARNINGS_BACKGROUNDS = "EARNINGS_BACKGROUNDS";
    /**
     * Positions 0 and 1 point at the first and second colors of the list that buildPaletteLaf
     * stores under the same key.
     */
    private static final ChartColor FIRST_BACKGROUND = new ChartColor(EARNINGS_BACKGROUNDS, 0);
    private static final ChartColor SECOND_BACKGROUND = new ChartColor(EARNINGS_BACKGROUNDS, 1);

    private EarningsPaletteUtil() {}

    @NotNull
    public static PaletteLookAndFeel buildPaletteLaf(@NotNull Color firstBgColor, @NotNull Color secondBgColor) {
        Map<String, List<Color>> palettes = new HashMap<>();
        // The list order fixes the meaning of the two references: firstBgColor lands at position 0
        // and secondBgColor at position 1.
        palettes.put(EARNINGS_BACKGROUNDS, Stream.of(firstBgColor, secondBgColor).collect(Collectors.toList()));
        return new DefaultPaletteLookAndFeel(palettes);
    }

    @NotNull
    public static Supplier<ChartColor> createColorProvider(SubgraphModel<IndicatorModel> model) {
        // The index is read each time the supplier is called, not when it is created, so a model
        // whose index changes gets the matching color. For example, indexes 0, 1 and 2 give first,
        // second and first.
        return () -> model.getIndex() % 2 == 0 ? FIRST_BACKGROUND : SECOND_BACKGROUND;
    }
}
