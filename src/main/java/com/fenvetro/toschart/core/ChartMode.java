package com.fenvetro.toschart.core;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.facade.properties.GeneralChartsProperties;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;

import java.util.Arrays;
import java.util.List;

/**
 * A chart mode supplies period checks and aggregation mapping; allowed painting types come from
 * its configuration.
 */
public abstract class ChartMode {

    private final ChartModeConfiguration configuration;
    private ChartPaintingType chartPaintingType;

    protected ChartMode(ChartModeConfiguration configuration) {
        this.configuration = configuration;
    }

    public ChartModeConfiguration getConfiguration() {
        return configuration;
    }

    public abstract boolean isValidPeriod(ChartAggregationPeriod aggregationPeriod);

    public abstract TimeFrameAggregationSettings takeCurrentAggregationSettings(ChartAggregationSettings aggregationSettings);

    public abstract void assignCurrentAggregationSettings(
        ChartAggregationSettings targetPeriodSettings,
        TimeFrameAggregationSettings timeFrameAggregationSettings);

    /**
     * This method should provide chart painting types.
     * Default implementation just delegates it to {@link ChartMode#getChartPaintingType()}
     * @param context chart context
     */
    public ChartPaintingType getModifiedChartPaintingType(ChartContext context) {
        // The default ignores the context.
        return getChartPaintingType();
    }

    /**
     * Returns 1 by default. Override only if absolutely necessary.
     *
     * @return minimal extent between two generated points in pixels
     */
    public int getMinXStep(ChartLookAndFeel chartLookAndFeel) {
        return 1;
    }

    public ChartPaintingType getChartPaintingType() {
        // Null until setChartPaintingType is called.
        return chartPaintingType;
    }

    public void setChartPaintingType(ChartPaintingType chartPaintingType) {
        this.chartPaintingType = chartPaintingType;
    }

    public boolean isPaintingTypeAllowed(ChartPaintingType chartPaintingType) {
        // Scans the configuration's allowed array on every call.
        return Arrays.asList(getConfiguration().getChartPaintingTypesAllowed()).contains(chartPaintingType);
    }

    /**
     * Returns the quick time frames from the general chart properties by default.
     */
    public List<TimeFrame> getQuickCustomTimeFrames() {
        // The default is the global list shared by all modes; override to give a mode its own.
        return GeneralChartsProperties.getInstance().getQuickTimeFrames().getValue();
    }

    public boolean isQuickTimeFramesEditable() {
        return true;
    }
}
