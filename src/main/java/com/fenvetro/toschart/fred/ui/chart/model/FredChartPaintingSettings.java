/*
 * Immutable value object holding eight chart painting options: the HLOC chart style, the plot,
 * background, grid and crosshair colours, the grid and recession-shading switches, and the
 * crosshair type. Because the constructor is package-private, code outside the package gets
 * instances through FredChartPaintingSettingsBuilder. Value equality over all eight fields lets
 * FredChartModel skip notifying when unchanged settings are set again. equals and hashCode call
 * methods on every object field, so all of them must be non-null.
 */
package com.fenvetro.toschart.fred.ui.chart.model;

import com.fenvetro.toschart.crosshair.api.CrossType;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;

import org.jetbrains.annotations.NonNls;

public class FredChartPaintingSettings {
    private final ChartHlocStyle chartType;
    private final ChartColor plotColor;
    private final ChartColor backgroundColor;
    private final boolean showGrid;
    private final boolean shadeRecession;
    private final ChartColor gridColor;
    private final CrossType crossType;
    private final ChartColor crossColor;

    /**
     * The parameter order differs from the field order: gridColor follows showGrid, and
     * shadeRecession comes last, after crossColor. Callers must pass the arguments in this order.
     */
    FredChartPaintingSettings(ChartHlocStyle chartType, ChartColor plotColor, ChartColor backgroundColor,
                              boolean showGrid, ChartColor gridColor, CrossType crossType, ChartColor crossColor, boolean shadeRecession)
    {
        this.chartType = chartType;
        this.plotColor = plotColor;
        this.crossColor = crossColor;
        this.backgroundColor = backgroundColor;
        this.showGrid = showGrid;
        this.gridColor = gridColor;
        this.crossType = crossType;
        this.shadeRecession = shadeRecession;
    }

    public ChartHlocStyle getChartType() {
        return chartType;
    }

    public ChartColor getPlotColor() {
        return plotColor;
    }

    public ChartColor getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public ChartColor getGridColor() {
        return gridColor;
    }

    public CrossType getCrossType() {
        return crossType;
    }

    public ChartColor getCrossColor() {
        return crossColor;
    }

    public boolean isShadeRecession() {
        return shadeRecession;
    }

    // ---------------------- standard methods  ----------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FredChartPaintingSettings that = (FredChartPaintingSettings) o;

        // The primitive flags are compared first, since they are the cheapest checks.
        if (showGrid != that.showGrid) return false;
        if (shadeRecession != that.shadeRecession) return false;
        // chartType and crossType are compared by reference with ==, and the colours with equals.
        if (chartType != that.chartType) return false;
        if (!plotColor.equals(that.plotColor)) return false;
        if (!crossColor.equals(that.crossColor)) return false;
        if (!backgroundColor.equals(that.backgroundColor)) return false;
        if (!gridColor.equals(that.gridColor)) return false;
        return crossType == that.crossType;

    }

    @Override
    public int hashCode() {
        // Every field feeds the hash, matching the fields that equals compares.
        int result = chartType.hashCode();
        result = 31 * result + plotColor.hashCode();
        result = 31 * result + backgroundColor.hashCode();
        result = 31 * result + (showGrid ? 1 : 0);
        result = 31 * result + (shadeRecession ? 1 : 0);
        result = 31 * result + gridColor.hashCode();
        result = 31 * result + crossType.hashCode();
        result = 31 * result + crossColor.hashCode();
        return result;
    }

    @NonNls
    @Override
    public String toString() {
        // Lists all eight fields for debugging output.
        return "FredChartPaintingSettings{" +
            "chartType=" + chartType +
            ", plotColor=" + plotColor +
            ", backgroundColor=" + backgroundColor +
            ", showGrid=" + showGrid +
            ", gridColor=" + gridColor +
            ", crossType=" + crossType +
            ", crossColor=" + crossColor +
            ", shadeRecession=" + shadeRecession +
            '}';
    }

}
