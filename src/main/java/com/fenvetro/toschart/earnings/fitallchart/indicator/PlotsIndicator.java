/*
 * Wraps a list of regular plot models under a caller-chosen FitAllChartIndicatorType and exposes
 * it through the getPlots override, while getHlocs stays empty.
 */
package com.fenvetro.toschart.earnings.fitallchart.indicator;

import com.fenvetro.toschart.core.model.indicator.PlotPaintingSettings;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.RegularPlotModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Represents an indicator which has only plot models.
 */
public class PlotsIndicator extends FitAllChartIndicator {
    private final List<RegularPlotModel<ChartColor, PlotPaintingSettings<ChartColor>>> plots;

    public PlotsIndicator(FitAllChartIndicatorType specialType, List<RegularPlotModel<ChartColor,
            PlotPaintingSettings<ChartColor>>> plots) {
        super(specialType);
        // A null list fails here at construction. The copy keeps later edits to the argument out,
        // but unlike EstimatesIndicator it is not wrapped as unmodifiable.
        this.plots = new ArrayList<>(Objects.requireNonNull(plots));
    }

    @Override
    public List<RegularPlotModel<ChartColor, PlotPaintingSettings<ChartColor>>> getPlots() {
        return plots;
    }
}
