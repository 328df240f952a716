/*
 * Chart mode for the expanded monkey profile. Its configuration allows only time aggregation, is
 * flagged as monkey, limits time frames to 20 years and offers every predefined range except MAX.
 * The mode rejects tick periods. Its minimum x step is the pixel width of "9" in the chart font.
 * It reads and writes the monkey-charts aggregation settings slot, which MonkeyBarsMode uses as
 * well.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.control.ChartRangeHelper;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.model.Utils;

import org.jetbrains.annotations.NonNls;

@NonNls
public class MonkeyBarsExpandedMode extends ChartMode {

    private static final int MAX_TIME_FRAME_LENGTH_IN_YEARS = 20;

    /**
     * Package-visible because MonkeyBarsMode passes it to its own configuration builder.
     */
    static final ChartModeConfiguration CONFIGURATION =
        new ChartModeConfigurationBuilder(ChartModeName.MONKEY_BARS_EXPANDED)
            .setPaintingTypes(ChartPaintingType.EXPANDED_MONKEY_PROFILE)
            .setAggregationTypes(ChartAggregationType.TIME)
            .setMonkey(true)
            .setTimeFrameLengthLimit(MAX_TIME_FRAME_LENGTH_IN_YEARS)
            .setChartRanges(ChartRangeHelper.getAllPredefinedRanges().stream().filter(range -> !range.equals(ChartRange.MAX)).toArray(ChartRange[]::new))
            .build();

    @Override
    public int getMinXStep(ChartLookAndFeel laf) {
        return Utils.calculateStringWidth(laf.getToschartFont(), "9");
    }

    public MonkeyBarsExpandedMode() {
        super(CONFIGURATION);
        // The painting type set here is the only one the configuration lists.
        setChartPaintingType(ChartPaintingType.EXPANDED_MONKEY_PROFILE);
    }

    @Override
    public boolean isValidPeriod(ChartAggregationPeriod period) {
        return !period.isTick();
    }

    @Override
    public TimeFrameAggregationSettings takeCurrentAggregationSettings(ChartAggregationSettings settings) {
        // MonkeyBarsMode returns the same slot, so both monkey modes read and write one shared
        // settings object.
        return settings.getMonkeyChartsAggSettings();
    }

    @Override
    public void assignCurrentAggregationSettings(ChartAggregationSettings allSettings, TimeFrameAggregationSettings styleSettings) {
        allSettings.setMonkeyChartsAggSettings(styleSettings);
    }

}
