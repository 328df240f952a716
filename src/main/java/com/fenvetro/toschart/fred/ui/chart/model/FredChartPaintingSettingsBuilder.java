/*
 * Fluent builder for FredChartPaintingSettings. It starts from defaults: a line chart, the
 * palette's default colours, the grid and recession shading on, and a full crosshair. Each with
 * method overwrites one field and returns the same builder, and build snapshots the current fields
 * into a new settings object. from copies an existing settings object so a caller can change only
 * some fields.
 */
package com.fenvetro.toschart.fred.ui.chart.model;

import com.fenvetro.toschart.crosshair.api.CrossType;
import com.fenvetro.toschart.fred.ui.laf.FredPaletteUtils;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;

public class FredChartPaintingSettingsBuilder {
    /**
     * Built once when the class is initialised, from a fresh builder's field defaults;
     * FredChartModel uses it as its starting and reset value.
     */
    public static final FredChartPaintingSettings DEFAULT_SETTINGS = new FredChartPaintingSettingsBuilder().build();

    private ChartHlocStyle chartType = ChartHlocStyle.LINE;
    private ChartColor plotColor = FredPaletteUtils.DEFAULT_PLOT;
    private ChartColor backgroundColor = FredPaletteUtils.DEFAULT_BACKGROUND;
    private boolean showGrid = true;
    private boolean shadeRecession = true;
    private ChartColor gridColor = FredPaletteUtils.DEFAULT_GRID;
    private CrossType crossType = CrossType.FULL_CROSS;
    private ChartColor crossColor = FredPaletteUtils.DEFAULT_CROSS;

    /**
     * Copies all eight fields. For example, from(current).withShowGrid(false).build() equals
     * current in everything but the grid flag.
     */
    public static FredChartPaintingSettingsBuilder from(FredChartPaintingSettings settings) {
        return new FredChartPaintingSettingsBuilder()
            .withChartType(settings.getChartType())
            .withPlotColor(settings.getPlotColor())
            .withBackgroundColor(settings.getBackgroundColor())
            .withShowGrid(settings.isShowGrid())
            .withShadeRecession(settings.isShadeRecession())
            .withGridColor(settings.getGridColor())
            .withCrossType(settings.getCrossType())
            .withCrossColor(settings.getCrossColor());
    }

    // ---------------------- builder methods  ----------------------------

    public FredChartPaintingSettingsBuilder withShadeRecession(boolean shadeRecession) {
        // Returning this lets calls chain; the builder is mutable and is not meant to be shared.
        this.shadeRecession = shadeRecession;
        return this;
    }

    public FredChartPaintingSettingsBuilder withChartType(ChartHlocStyle chartType) {
        this.chartType = chartType;
        return this;
    }

    public FredChartPaintingSettingsBuilder withPlotColor(ChartColor plotColor) {
        this.plotColor = plotColor;
        return this;
    }

    public FredChartPaintingSettingsBuilder withCrossColor(ChartColor crossColor) {
        this.crossColor = crossColor;
        return this;
    }

    public FredChartPaintingSettingsBuilder withBackgroundColor(ChartColor backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public FredChartPaintingSettingsBuilder withShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
        return this;
    }

    public FredChartPaintingSettingsBuilder withGridColor(ChartColor gridColor) {
        this.gridColor = gridColor;
        return this;
    }

    public FredChartPaintingSettingsBuilder withCrossType(CrossType crossType) {
        this.crossType = crossType;
        return this;
    }

    // ---------------------- build  methods  ----------------------------

    public FredChartPaintingSettings build() {
        // Can be called repeatedly, and each call returns a new object. The arguments follow the
        // constructor's parameter order, not the field order.
        return new FredChartPaintingSettings(chartType, plotColor, backgroundColor, showGrid, gridColor,
            crossType, crossColor, shadeRecession);
    }
}
