/*
 * Mutable builder for TvChartAppearanceSettings. It starts from defaults: a line plot, no
 * gradient, width 5, and each color pointing at its slot in the tvchart palette. Each with-method
 * overwrites one field and returns this for chaining. build copies the current values into a new
 * immutable object. from seeds a builder from existing settings so a caller can change only a few
 * fields.
 */
package com.fenvetro.toschart.tvchart.models;

import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.simplechart.models.PlotType;
import com.fenvetro.toschart.tvchart.laf.TvChartPaletteUtils;

public class TvChartAppearanceSettingsBuilder {

    /**
     * Built once at class initialisation from an untouched builder, so it equals the result of new
     * TvChartAppearanceSettingsBuilder().build().
     */
    public static final TvChartAppearanceSettings DEFAULT_SETTINGS = new TvChartAppearanceSettingsBuilder().build();

    private PlotType plotType = PlotType.LINE;
    private boolean withGradient = false;
    /**
     * Line and area both start on the PLOT slot, index 0, which the default palette fills with
     * yellow.
     */
    private ChartColor plotLineColor = TvChartPaletteUtils.TvChartDefaultColor.PLOT.getChartColor();
    private int plotLineWidth = 5;
    private ChartColor plotAreaColor = TvChartPaletteUtils.TvChartDefaultColor.PLOT.getChartColor();
    private ChartColor plotBackgroundColor = TvChartPaletteUtils.TvChartDefaultColor.PLOT_BACKGROUND.getChartColor();
    private ChartColor headerBackgroundColor = TvChartPaletteUtils.TvChartDefaultColor.HEADER_BACKGROUND.getChartColor();
    private ChartColor headerBorderColor = TvChartPaletteUtils.TvChartDefaultColor.HEADER_BORDER.getChartColor();
    private ChartColor symbolColor = TvChartPaletteUtils.TvChartDefaultColor.SYMBOL.getChartColor();
    private ChartColor symbolDescColor = TvChartPaletteUtils.TvChartDefaultColor.SYMBOL_DESC.getChartColor();
    /**
     * The aggregation color defaults to the TIMEFRAME slot; the names differ but the slot is the
     * same.
     */
    private ChartColor aggregationColor = TvChartPaletteUtils.TvChartDefaultColor.TIMEFRAME.getChartColor();
    private ChartColor headerLabelColor = TvChartPaletteUtils.TvChartDefaultColor.HEADER_LABEL.getChartColor();
    private ChartColor upColor = TvChartPaletteUtils.TvChartDefaultColor.UP.getChartColor();
    private ChartColor downColor = TvChartPaletteUtils.TvChartDefaultColor.DOWN.getChartColor();
    private ChartColor neutralColor = TvChartPaletteUtils.TvChartDefaultColor.NEUTRAL.getChartColor();
    private ChartColor axisBackgroundColor = TvChartPaletteUtils.TvChartDefaultColor.AXIS_BACKGROUND.getChartColor();
    /**
     * The axis mark color uses the MARK slot, index 2.
     */
    private ChartColor axisMarkColor = TvChartPaletteUtils.TvChartDefaultColor.MARK.getChartColor();
    private ChartColor gridColor = TvChartPaletteUtils.TvChartDefaultColor.GRID.getChartColor();

    /**
     * Copies every field through the getters, so calling build() straight away gives settings
     * equal to the input; a null argument throws NullPointerException at the first getter.
     */
    public static TvChartAppearanceSettingsBuilder from(TvChartAppearanceSettings settings) {
        return new TvChartAppearanceSettingsBuilder()
                .withPlotType(settings.getPlotType())
                .withGradient(settings.isWithGradient())
                .withPlotLineColor(settings.getPlotLineColor())
                .withPlotLineWidth(settings.getPlotLineWidth())
                .withPlotAreaColor(settings.getPlotAreaColor())
                .withPlotBackgroundColor(settings.getPlotBackgroundColor())
                .withHeaderBackgroundColor(settings.getHeaderBackgroundColor())
                .withHeaderBorderColor(settings.getHeaderBorderColor())
                .withSymbolColor(settings.getSymbolColor())
                .withSymbolDescColor(settings.getSymbolDescColor())
                .withAggregationColor(settings.getAggregationColor())
                .withHeaderLabelColor(settings.getHeaderLabelColor())
                .withUpColor(settings.getUpColor())
                .withDownColor(settings.getDownColor())
                .withNeutralColor(settings.getNeutralColor())
                .withAxisBackgroundColor(settings.getAxisBackgroundColor())
                .withAxisMarkColor(settings.getAxisMarkColor())
                .withGridColor(settings.getGridColor());
    }

    /**
     * No setter validates its input: nulls and any width, including zero or negative values, are
     * stored as given.
     */
    public TvChartAppearanceSettingsBuilder withPlotType(PlotType plotType) {
        this.plotType = plotType;
        return this;
    }

    public TvChartAppearanceSettingsBuilder withGradient(boolean withGradient) {
        this.withGradient = withGradient;
        return this;
    }

    public TvChartAppearanceSettingsBuilder withPlotLineColor(ChartColor color) {
        this.plotLineColor = color;
        return this;
    }

    public TvChartAppearanceSettingsBuilder withPlotLineWidth(int width) {
        this.plotLineWidth = width;
        return this;
    }

    public TvChartAppearanceSettingsBuilder withPlotAreaColor(ChartColor color) {
        this.plotAreaColor = color;
        return this;
    }

    public TvChartAppearanceSettingsBuilder withPlotBackgroundColor(ChartColor color) {
        this.plotBackgroundColor = color;
        return this;
    }

    public TvChartAppearanceSettingsBuilder withHeaderBackgroundColor(ChartColor color) {
        this.headerBackgroundColor = color;
        return this;
    }

    public TvChartAppearanceSettingsBuilder withHeaderBorderColor(ChartColor color) {
        this.headerBorderColor = color;
        return this;
    }

    public TvChartAppearanceSettingsBuilder withSymbolColor(ChartColor color) {
        this.symbolColor = color;
        return this;
    }

    public TvChartAppearanceSettingsBuilder withSymbolDescColor(ChartColor color) {
        this.symbolDescColor = color;
        return this;
    }

    public TvChartAppearanceSettingsBuilder withAggregationColor(ChartColor color) {
        this.aggregationColor = color;
        return this;
    }

    public TvChartAppearanceSettingsBuilder withHeaderLabelColor(ChartColor color) {
        this.headerLabelColor = color;
        return this;
    }

    public TvChartAppearanceSettingsBuilder withUpColor(ChartColor color) {
        this.upColor = color;
        return this;
    }

    public TvChartAppearanceSettingsBuilder withDownColor(ChartColor color) {
        this.downColor = color;
        return this;
    }

    public TvChartAppearanceSettingsBuilder withNeutralColor(ChartColor color) {
        this.neutralColor = color;
        return this;
    }

    public TvChartAppearanceSettingsBuilder withAxisBackgroundColor(ChartColor color) {
        this.axisBackgroundColor = color;
        return this;
    }
    public TvChartAppearanceSettingsBuilder withAxisMarkColor(ChartColor color) {
        this.axisMarkColor = color;
        return this;
    }
    public TvChartAppearanceSettingsBuilder withGridColor(ChartColor color) {
        this.gridColor = color;
        return this;
    }

    /**
     * Each call creates a new object, so the builder can be reused, and later with-calls do not
     * affect settings already built. The argument order matches the constructor's parameter order.
     */
    public TvChartAppearanceSettings build() {
        return new TvChartAppearanceSettings(
                plotType,
                withGradient,
                plotLineColor,
                plotLineWidth,
                plotAreaColor,
                plotBackgroundColor,
                headerBackgroundColor,
                headerBorderColor,
                symbolColor,
                symbolDescColor,
                aggregationColor,
                headerLabelColor,
                upColor,
                downColor,
                neutralColor,
                axisBackgroundColor,
                axisMarkColor,
                gridColor
        );
    }
}
