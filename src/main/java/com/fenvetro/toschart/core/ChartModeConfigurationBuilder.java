/*
 * Collects mode settings on top of defaults and turns them into ChartModeConfiguration instances
 * through build. The defaults allow every Tool value, seven painting types, time, tick and
 * price-range aggregation, and all predefined ranges. Studies and related items are shown, volume
 * is visible, the time-frame limit is 1000 bars, and the aggregation-limit collection is empty.
 * The second constructor starts from an existing configuration under a new name, so a variant mode
 * can override only some settings. Setters return the builder for chaining and can run in any
 * order, and each build creates a new configuration from the current values.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.control.ChartRangeHelper;
import com.fenvetro.toschart.model.ChartAggregationType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Builder of mode configurations.
 */

public final class ChartModeConfigurationBuilder {

    /**
     * Computed once at class load. Tool.values() returns a new array on each call, but this one
     * array is shared by every configuration that keeps the default.
     */
    static final Tool[] DEFAULT_TOOLS = Tool.values();
    public static final ChartPaintingType[] DEFAULT_PAINTING_TYPES = {ChartPaintingType.BAR, ChartPaintingType.CANDLE, ChartPaintingType.CANDLE_TREND, ChartPaintingType.HEIKIN_ASHI, ChartPaintingType.LINE, ChartPaintingType.AREA, ChartPaintingType.EQUIVOLUME};
    static final ChartAggregationType[] DEFAULT_AGGREGATION_TYPES = {ChartAggregationType.TIME, ChartAggregationType.TICK, ChartAggregationType.PRICE_RANGE};
    /**
     * A snapshot of the predefined ranges taken when the class is loaded.
     */
    static final ChartRange[] DEFAULT_RANGES =
            ChartRangeHelper.getAllPredefinedRanges().toArray(new ChartRange[]{});

    private final ChartModeName name;

    private boolean isMonkey;
    private boolean isSeasonality;
    private boolean hiddenVolume;
    /**
     * Only these two flags default to true; monkey, seasonality and hiddenVolume start false.
     */
    private boolean showRelatedItems = true;
    private boolean showStudies = true;
    private Tool[] tools = DEFAULT_TOOLS;
    private ChartPaintingType[] paintingTypes = DEFAULT_PAINTING_TYPES;
    private ChartAggregationType[] aggregationTypes = DEFAULT_AGGREGATION_TYPES;
    private ChartRange[] chartRanges = DEFAULT_RANGES;
    /**
     * An empty collection means no limit is defined, matching the configuration getter's "if
     * defined" contract.
     */
    private Collection<ChartAggregationPeriod> modeLimitedAggregations = Collections.emptyList();
    private int timeFrameLengthLimit = 1000;

    public ChartModeConfigurationBuilder(ChartModeName name) {
        this.name = name;
    }

    /**
     * Copies every setting except the name, which comes from the argument. The arrays and the
     * aggregation collection are shared with the source, not copied.
     */
    public ChartModeConfigurationBuilder(ChartModeName name, ChartModeConfiguration configuration) {
        this.name = name;
        this.isMonkey = configuration.isMonkey();
        this.isSeasonality = configuration.isSeasonality();
        this.hiddenVolume = configuration.isHiddenVolume();
        this.showRelatedItems = configuration.showRelatedItems();
        this.showStudies = configuration.showStudies();
        this.tools = configuration.getToolsAllowed();
        this.paintingTypes = configuration.getChartPaintingTypesAllowed();
        this.aggregationTypes = configuration.getAggregationTypesAllowed();
        this.chartRanges = configuration.getChartRanges();
        this.timeFrameLengthLimit = configuration.getTimeFrameLengthLimit();
        this.modeLimitedAggregations = configuration.getModeLimitedAggregations();
    }

    /**
     * The argument order must match the constructor's parameter order. Swapping showStudies,
     * showRelatedItems and hiddenVolume would still compile.
     */
    public ChartModeConfiguration build() {
        return new ChartModeConfiguration(name, isMonkey, isSeasonality, aggregationTypes, paintingTypes,
                chartRanges, tools, showStudies, showRelatedItems, hiddenVolume, timeFrameLengthLimit,
                modeLimitedAggregations);
    }

    /**
     * Each varargs setter stores the given array as is, so an explicitly passed array stays shared
     * with the caller.
     */
    public ChartModeConfigurationBuilder setAggregationTypes(ChartAggregationType... aggregationTypes) {
        this.aggregationTypes = aggregationTypes;
        return this;
    }

    public ChartModeConfigurationBuilder setHiddenVolume(boolean hiddenVolume) {
        this.hiddenVolume = hiddenVolume;
        return this;
    }

    public ChartModeConfigurationBuilder setPaintingTypes(ChartPaintingType... paintingTypes) {
        this.paintingTypes = paintingTypes;
        return this;
    }

    public ChartModeConfigurationBuilder setShowRelatedItems(boolean showRelatedItems) {
        this.showRelatedItems = showRelatedItems;
        return this;
    }

    public ChartModeConfigurationBuilder setShowStudies(boolean showStudies) {
        this.showStudies = showStudies;
        return this;
    }

    public ChartModeConfigurationBuilder setTools(Tool... tools) {
        this.tools = tools;
        return this;
    }

    public ChartModeConfigurationBuilder setMonkey(boolean monkey) {
        isMonkey = monkey;
        return this;
    }

    public ChartModeConfigurationBuilder setSeasonality(boolean seasonality) {
        isSeasonality = seasonality;
        return this;
    }

    public ChartModeConfigurationBuilder setChartRanges(ChartRange... chartRanges) {
        this.chartRanges = chartRanges;
        return this;
    }

    public ChartModeConfigurationBuilder setTimeFrameLengthLimit(int timeFrameLengthLimit) {
        this.timeFrameLengthLimit = timeFrameLengthLimit;
        return this;
    }

    public ChartModeConfigurationBuilder setModeLimitedAggregations(Collection<ChartAggregationPeriod> modeLimitedAggregations) {
        // Copying into a new list before wrapping keeps later changes to the caller's collection
        // out of the configuration. A null argument throws here from the ArrayList constructor.
        this.modeLimitedAggregations = Collections.unmodifiableCollection(new ArrayList<>(modeLimitedAggregations));
        return this;
    }
}
