/*
 * Holds the fixed settings of one chart mode. These are its name, the monkey and seasonality
 * flags, the allowed aggregation types, painting types, ranges and tools, whether studies, related
 * items and volume are shown, the bar limit per time frame, and an optional set of allowed
 * aggregation periods. Only ChartModeConfigurationBuilder.build calls the package-private
 * constructor, and every field is final with a getter only. The array getters return the stored
 * array objects themselves, not copies.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.model.ChartAggregationType;

import java.util.Collection;

/**
 * Immutable, object creation is possible only through {@link ChartModeConfigurationBuilder}
 */
public final class ChartModeConfiguration {

    private final ChartModeName name;
    private final boolean hiddenVolume;
    private final boolean showRelatedItems;
    private final boolean showStudies;
    private final Tool[] tools;
    private final ChartPaintingType[] paintingTypes;
    private final ChartAggregationType[] aggregationTypes;
    private final ChartRange[] chartRanges;
    private final boolean isMonkey;
    private final boolean isSeasonality;
    /**
     * The builder defaults this to 1000 bars.
     */
    private final int timeFrameLengthLimit;
    /**
     * The builder defaults this to an empty list; its setter stores an unmodifiable copy.
     */
    private final Collection<ChartAggregationPeriod> modeLimitedAggregations;

    /**
     * The parameter order differs from the field declaration order, and build passes arguments in
     * this exact order. Three adjacent booleans would still compile if swapped.
     */
    ChartModeConfiguration(ChartModeName name,
        boolean isMonkey,
        boolean isSeasonality,
        ChartAggregationType[] aggregationTypes,
        ChartPaintingType[] paintingTypes,
        ChartRange[] chartRanges,
        Tool[] tools,
        boolean showStudies,
        boolean showRelatedItems,
        boolean hiddenVolume,
        int timeFrameLengthLimit,
        Collection<ChartAggregationPeriod> modeLimitedAggregations) {
        this.name = name;
        this.isMonkey = isMonkey;
        this.isSeasonality = isSeasonality;
        this.aggregationTypes = aggregationTypes;
        this.paintingTypes = paintingTypes;
        this.chartRanges = chartRanges;
        this.tools = tools;
        this.showStudies = showStudies;
        this.showRelatedItems = showRelatedItems;
        this.hiddenVolume = hiddenVolume;
        this.timeFrameLengthLimit = timeFrameLengthLimit;
        this.modeLimitedAggregations = modeLimitedAggregations;
    }

    /**
     * Returns whether volume is hidden in this mode
     */
    public boolean isHiddenVolume() {
        return hiddenVolume;
    }

    public boolean showRelatedItems() {
        return showRelatedItems;
    }

    public boolean showStudies() {
        return showStudies;
    }

    public Tool[] getToolsAllowed() {
        return tools;
    }

    public ChartPaintingType[] getChartPaintingTypesAllowed() {
        return paintingTypes;
    }

    public ChartAggregationType[] getAggregationTypesAllowed() {
        return aggregationTypes;
    }

    public boolean isMonkey() {
        return isMonkey;
    }

    public boolean isSeasonality() {
        return isSeasonality;
    }

    /**
     * A configuration with both monkey and seasonality set is not regular, and both of those
     * checks return true.
     */
    public boolean isRegular() {
        return !isSeasonality() && !isMonkey();
    }

    public ChartRange[] getChartRanges() {
        return chartRanges;
    }

    public ChartModeName getName() {
        return name;
    }

    /**
     * Returns maximum possible number of bars initially received within the same TimeFrame with the same Aggregation.
     *
     * @return maximum number of bars allowed in a single TimeFrame
     */
    public int getTimeFrameLengthLimit() {
        return timeFrameLengthLimit;
    }

    /**
     * Limits available aggregations, if defined. List is supposed to be unmodifiable.
     */
    public Collection<ChartAggregationPeriod> getModeLimitedAggregations() {
        return modeLimitedAggregations;
    }
}
