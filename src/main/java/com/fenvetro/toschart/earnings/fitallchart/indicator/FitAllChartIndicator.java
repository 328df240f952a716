/*
 * Base type for FitAll chart indicators. It registers every one with the core model as
 * IndicatorType.SPECIAL and keeps a FitAllChartIndicatorType to tell the kinds apart. Hloc and
 * plot lists default to empty, so a subclass overrides only the one it carries.
 */
package com.fenvetro.toschart.earnings.fitallchart.indicator;

import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.indicator.PlotPaintingSettings;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.RegularPlotModel;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;

import java.util.Collections;
import java.util.List;

/**
 * Represents an indicator on the FitAll chart.
 */
public abstract class FitAllChartIndicator extends IndicatorModel {
    private final FitAllChartIndicatorType specialType;

    protected FitAllChartIndicator(FitAllChartIndicatorType specialType) {
        super(IndicatorType.SPECIAL);
        this.specialType = specialType;
    }

    public FitAllChartIndicatorType getSpecialType() {
        return specialType;
    }

    /**
     * Collections.emptyList is immutable, so callers must not add to either default result.
     */
    public List<RegularHlocModel<ChartColor>> getHlocs() {
        return Collections.emptyList();
    }

    public List<RegularPlotModel<ChartColor, PlotPaintingSettings<ChartColor>>> getPlots() {
        return Collections.emptyList();
    }
}
