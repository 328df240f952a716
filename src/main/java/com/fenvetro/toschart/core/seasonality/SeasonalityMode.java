/*
 * Chart mode for seasonality charts, built from one static configuration shared by all instances.
 * The configuration restricts tools, aggregation and ranges. The mode keeps its aggregation
 * settings in the seasonality slot of ChartAggregationSettings and offers a fixed, non-editable
 * list of quick time frames.
 */
package com.fenvetro.toschart.core.seasonality;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.core.ChartMode;
import com.fenvetro.toschart.core.ChartModeConfiguration;
import com.fenvetro.toschart.core.ChartModeConfigurationBuilder;
import com.fenvetro.toschart.core.ChartModeName;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SeasonalityMode extends ChartMode {
    /**
     * Seasonality painting only, and drawing tools limited to the listed set. Volume, related
     * items and studies are hidden, and aggregation is by time only. Ranges run from one to twenty
     * years, and aggregations are limited to what getPredefinedPeriods returns for DAY and
     * QUARTER.
     */
    private static final ChartModeConfiguration CONFIGURATION = new ChartModeConfigurationBuilder(ChartModeName.SEASONALITY)
        .setPaintingTypes(ChartPaintingType.SEASONALITY)
        .setSeasonality(true)
        .setTools(Tool.PANNING,
                  Tool.POINTING,
                  Tool.TRENDLINE,
                  Tool.PRICE_LEVEL,
                  Tool.TIME_LEVEL,
                  Tool.TEXT_NOTE,
                  Tool.ARROW,
                  Tool.OVAL,
                  Tool.RECTANGLE,
                  Tool.CHANNEL,
                  Tool.FIBONNACCI_RETRACEMENTS,
                  Tool.FIBONACCI_PROJECTIONS,
                  Tool.FIBONACCI_FANS,
                  Tool.ANDREW_PITCHFORK)
        .setHiddenVolume(true)
        .setShowRelatedItems(false)
        .setShowStudies(false)
        .setAggregationTypes(ChartAggregationType.TIME)
        .setChartRanges(ChartRange.YEAR1,
                        ChartRange.YEAR2,
                        ChartRange.YEAR3,
                        ChartRange.YEAR4,
                        ChartRange.YEAR5,
                        ChartRange.YEAR10,
                        ChartRange.YEAR15,
                        ChartRange.YEAR20)
        .setModeLimitedAggregations(
            ChartAggregationPeriod.getPredefinedPeriods(
                    ChartAggregationPeriod.DAY,
                    ChartAggregationPeriod.QUARTER)).build();

    /**
     * Daily bars for 1, 2, 3, 5, 10 and 20 years, weekly bars for 5 years, and monthly bars for 5,
     * 10 and 20 years. The list is unmodifiable, which matches isQuickTimeFramesEditable returning
     * false.
     */
    private static final List<TimeFrame> SEASONALITY_TIME_FRAMES = Collections.unmodifiableList(Arrays.asList(
            TimeFrame.valueOf(ChartRange.YEAR1, CandlePeriod.DAY),
            TimeFrame.valueOf(ChartRange.YEAR2, CandlePeriod.DAY),
            TimeFrame.valueOf(ChartRange.YEAR3, CandlePeriod.DAY),
            TimeFrame.valueOf(ChartRange.YEAR5, CandlePeriod.DAY),
            TimeFrame.valueOf(ChartRange.YEAR5, CandlePeriod.valueOf(1, CandleType.WEEK)),
            TimeFrame.valueOf(ChartRange.YEAR5, CandlePeriod.valueOf(1, CandleType.MONTH)),
            TimeFrame.valueOf(ChartRange.YEAR10, CandlePeriod.DAY),
            TimeFrame.valueOf(ChartRange.YEAR10, CandlePeriod.valueOf(1, CandleType.MONTH)),
            TimeFrame.valueOf(ChartRange.YEAR20, CandlePeriod.DAY),
            TimeFrame.valueOf(ChartRange.YEAR20, CandlePeriod.valueOf(1, CandleType.MONTH))
    ));

    /**
     * Besides passing the shared configuration, this makes seasonality the active painting type.
     */
    public SeasonalityMode() {
        super(CONFIGURATION);
        setChartPaintingType(ChartPaintingType.SEASONALITY);
    }

    /**
     * Tick and intraday periods are rejected, so a one-day or one-week period passes and a
     * five-minute one fails.
     */
    @Override
    public boolean isValidPeriod(ChartAggregationPeriod period) {
        return !period.isTick() && !period.isIntraday();
    }

    /**
     * This getter and assignCurrentAggregationSettings below must use the same seasonality slot,
     * so the mode reads back what it stored.
     */
    @Override
    public TimeFrameAggregationSettings takeCurrentAggregationSettings(ChartAggregationSettings allSettings) {
        return allSettings.getSeasonalitySettings();
    }

    @Override
    public void assignCurrentAggregationSettings(ChartAggregationSettings allSettings, TimeFrameAggregationSettings aggregationSettings) {
        allSettings.setSeasonalitySettings(aggregationSettings);
    }

    @Override
    public List<TimeFrame> getQuickCustomTimeFrames() {
        return SEASONALITY_TIME_FRAMES;
    }

    @Override
    public boolean isQuickTimeFramesEditable() {
        return false;
    }
}
