/*
 * Immutable value holding every appearance choice for the TV chart: plot type, gradient flag, line
 * width and a ChartColor reference for each colored part. The constructor is package-private, so
 * instances come from TvChartAppearanceSettingsBuilder, which also supplies the defaults. equals
 * and hashCode cover all eighteen fields, so two settings objects that hold the same values are
 * interchangeable as keys or when checking for changes. Colors are stored as palette references,
 * not resolved colors.
 */
package com.fenvetro.toschart.tvchart.models;

import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.simplechart.models.PlotType;

import org.jetbrains.annotations.NonNls;

public class TvChartAppearanceSettings {
    private final PlotType plotType;
    private final boolean withGradient;
    /**
     * Kept apart from plotAreaColor although the builder defaults both to the PLOT slot.
     */
    private final ChartColor plotLineColor;
    /**
     * No range is enforced; the builder's default is 5.
     */
    private final int plotLineWidth;
    private final ChartColor plotAreaColor;
    private final ChartColor plotBackgroundColor;
    private final ChartColor headerBackgroundColor;
    private final ChartColor headerBorderColor;
    private final ChartColor symbolColor;
    private final ChartColor symbolDescColor;
    /**
     * The builder defaults this to the TIMEFRAME slot, index 8.
     */
    private final ChartColor aggregationColor;
    private final ChartColor headerLabelColor;
    private final ChartColor upColor;
    private final ChartColor downColor;
    private final ChartColor neutralColor;
    private final ChartColor axisBackgroundColor;
    /**
     * The builder defaults this to the MARK slot, index 2.
     */
    private final ChartColor axisMarkColor;
    private final ChartColor gridColor;

    /**
     * Stores arguments without checks; the fields are dereferenced in equals and hashCode, so a
     * null field makes those calls throw NullPointerException. Sixteen of the parameters share a
     * type, so the order must match build() exactly.
     */
    TvChartAppearanceSettings(
            PlotType plotType,
            boolean withGradient,
            ChartColor plotLineColor,
            int plotLineWidth,
            ChartColor plotAreaColor,
            ChartColor plotBackgroundColor,
            ChartColor headerBackgroundColor,
            ChartColor headerBorderColor,
            ChartColor symbolColor,
            ChartColor symbolDescColor,
            ChartColor aggregationColor,
            ChartColor headerLabelColor,
            ChartColor upColor,
            ChartColor downColor,
            ChartColor neutralColor,
            ChartColor axisBackgroundColor,
            ChartColor axisMarkColor,
            ChartColor gridColor
    ) {
        this.plotType = plotType;
        this.withGradient = withGradient;
        this.plotLineColor = plotLineColor;
        this.plotLineWidth = plotLineWidth;
        this.plotAreaColor = plotAreaColor;
        this.plotBackgroundColor = plotBackgroundColor;
        this.headerBackgroundColor = headerBackgroundColor;
        this.headerBorderColor = headerBorderColor;
        this.symbolColor = symbolColor;
        this.symbolDescColor = symbolDescColor;
        this.aggregationColor = aggregationColor;
        this.headerLabelColor = headerLabelColor;
        this.upColor = upColor;
        this.downColor = downColor;
        this.neutralColor = neutralColor;
        this.axisBackgroundColor = axisBackgroundColor;
        this.axisMarkColor = axisMarkColor;
        this.gridColor = gridColor;
    }

    public PlotType getPlotType() {
        return plotType;
    }

    public boolean isWithGradient() {
        return withGradient;
    }

    public ChartColor getPlotLineColor() {
        return plotLineColor;
    }

    public int getPlotLineWidth() {
        return plotLineWidth;
    }

    public ChartColor getPlotAreaColor() {
        return plotAreaColor;
    }

    public ChartColor getPlotBackgroundColor() {
        return plotBackgroundColor;
    }

    public ChartColor getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public ChartColor getHeaderBorderColor() {
        return headerBorderColor;
    }

    public ChartColor getSymbolColor() {
        return symbolColor;
    }

    public ChartColor getSymbolDescColor() {
        return symbolDescColor;
    }

    public ChartColor getAggregationColor() {
        return aggregationColor;
    }

    public ChartColor getHeaderLabelColor() {
        return headerLabelColor;
    }

    public ChartColor getUpColor() {
        return upColor;
    }

    public ChartColor getDownColor() {
        return downColor;
    }

    public ChartColor getNeutralColor() {
        return neutralColor;
    }

    public ChartColor getAxisBackgroundColor() {
        return axisBackgroundColor;
    }

    public ChartColor getAxisMarkColor() {
        return axisMarkColor;
    }

    public ChartColor getGridColor() {
        return gridColor;
    }

    /**
     * The getClass check means an instance of a subclass is never equal to a plain instance. The
     * enum and the primitives are compared directly, ChartColors by equals, and the method returns
     * at the first difference.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TvChartAppearanceSettings that = (TvChartAppearanceSettings) o;

        if (plotType != that.plotType) return false;
        if (withGradient != that.withGradient) return false;
        if (!plotLineColor.equals(that.plotLineColor)) return false;
        if (plotLineWidth != that.plotLineWidth) return false;
        if (!plotAreaColor.equals(that.plotAreaColor)) return false;
        if (!plotBackgroundColor.equals(that.plotBackgroundColor)) return false;
        if (!headerBackgroundColor.equals(that.headerBackgroundColor)) return false;
        if (!headerBorderColor.equals(that.headerBorderColor)) return false;
        if (!symbolColor.equals(that.symbolColor)) return false;
        if (!symbolDescColor.equals(that.symbolDescColor)) return false;
        if (!aggregationColor.equals(that.aggregationColor)) return false;
        if (!headerLabelColor.equals(that.headerLabelColor)) return false;
        if (!upColor.equals(that.upColor)) return false;
        if (!downColor.equals(that.downColor)) return false;
        if (!neutralColor.equals(that.neutralColor)) return false;
        if (!axisBackgroundColor.equals(that.axisBackgroundColor)) return false;
        if (!axisMarkColor.equals(that.axisMarkColor)) return false;
        return gridColor.equals(that.gridColor);
    }

    /**
     * Uses the same eighteen fields as equals, so equal objects hash equally. Each step multiplies
     * by 31 and adds the next field: with a plotType hash h and withGradient true, the value after
     * two steps is 31*h+1. int overflow simply wraps.
     */
    @Override
    public int hashCode() {
        int result = plotType.hashCode();
        result = 31 * result + (withGradient ? 1 : 0);
        result = 31 * result + plotLineColor.hashCode();
        result = 31 * result + plotLineWidth;
        result = 31 * result + plotAreaColor.hashCode();
        result = 31 * result + plotBackgroundColor.hashCode();
        result = 31 * result + headerBackgroundColor.hashCode();
        result = 31 * result + headerBorderColor.hashCode();
        result = 31 * result + symbolColor.hashCode();
        result = 31 * result + symbolDescColor.hashCode();
        result = 31 * result + aggregationColor.hashCode();
        result = 31 * result + headerLabelColor.hashCode();
        result = 31 * result + upColor.hashCode();
        result = 31 * result + downColor.hashCode();
        result = 31 * result + neutralColor.hashCode();
        result = 31 * result + axisBackgroundColor.hashCode();
        result = 31 * result + axisMarkColor.hashCode();
        result = 31 * result + gridColor.hashCode();
        return result;
    }

    /**
     * NonNls marks the text as not for translation; the colors print through ChartColor's own
     * toString.
     */
    @Override
    @NonNls
    public String toString() {
        return "TvChartAppearanceSettings{" +
                "plotType=" + plotType +
                ", withGradient=" + withGradient +
                ", plotLineColor=" + plotLineColor +
                ", plotLineWidth=" + plotLineWidth +
                ", plotAreaColor=" + plotAreaColor +
                ", plotBackgroundColor=" + plotBackgroundColor +
                ", headerBackgroundColor=" + headerBackgroundColor +
                ", headerBorderColor=" + headerBorderColor +
                ", symbolColor=" + symbolColor +
                ", symbolDescColor=" + symbolDescColor +
                ", aggregationColor=" + aggregationColor +
                ", headerLabelColor=" + headerLabelColor +
                ", upColor=" + upColor +
                ", downColor=" + downColor +
                ", neutralColor=" + neutralColor +
                ", axisBackgroundColor=" + axisBackgroundColor +
                ", axisMarkColor=" + axisMarkColor +
                ", gridColor=" + gridColor +
                '}';
    }
}
