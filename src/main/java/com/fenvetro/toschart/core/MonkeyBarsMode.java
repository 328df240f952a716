/*
 * Chart mode for the regular monkey profile. Its configuration is built from
 * MonkeyBarsExpandedMode.CONFIGURATION under the MONKEY_BARS name, with its own painting type and
 * a tool set of panning, pointing, price level and the two Fibonacci tools. It also hides volume,
 * related items and studies, and keeps the 20-year limit and the ranges without MAX. The mode
 * rejects tick periods. It uses the same monkey-charts aggregation settings slot as the expanded
 * mode.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.control.ChartRangeHelper;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.model.Utils;

public class MonkeyBarsMode extends ChartMode {

    private static final int MAX_TIME_FRAME_LENGTH_IN_YEARS = 20;

    private static final ChartModeConfiguration CONFIGURATION =
        new ChartModeConfigurationBuilder(ChartModeName.MONKEY_BARS, MonkeyBarsExpandedMode.CONFIGURATION)
            .setPaintingTypes(ChartPaintingType.MONKEY_PROFILE)
            .setTools(Tool.PANNING, Tool.POINTING, Tool.PRICE_LEVEL, Tool.FIBONNACCI_RETRACEMENTS, Tool.FIBONACCI_PROJECTIONS)
            .setHiddenVolume(true)
            .setShowRelatedItems(false)
            .setShowStudies(false)
            .setTimeFrameLengthLimit(MAX_TIME_FRAME_LENGTH_IN_YEARS)
            .setChartRanges(ChartRangeHelper.getAllPredefinedRanges().stream().filter(range -> !range.equals(ChartRange.MAX)).toArray(ChartRange[]::new))
            .build();

    @Override
    public int getMinXStep(ChartLookAndFeel laf) {
        return Utils.calculateStringWidth(laf.getToschartFont(), "9");
    }

    public MonkeyBarsMode() {
        super(CONFIGURATION);
        // The painting type set here is the only one the configuration lists.
        setChartPaintingType(ChartPaintingType.MONKEY_PROFILE);
    }

    @Override
    public boolean isValidPeriod(ChartAggregationPeriod period) {
        return !period.isTick();
    }

    @Override
    public TimeFrameAggregationSettings takeCurrentAggregationSettings(ChartAggregationSettings settings) {
        // The expanded mode returns this same slot, so both monkey modes read and write one shared
        // settings object.
        return settings.getMonkeyChartsAggSettings();
    }

    @Override
    public void assignCurrentAggregationSettings(ChartAggregationSettings allSettings, TimeFrameAggregationSettings styleSettings) {
        allSettings.setMonkeyChartsAggSettings(styleSettings);
    }
}
