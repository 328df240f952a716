/*
 * Symbol-type indicator model that groups an optional average plot with the per-year seasonality
 * plots, which SeasonalityPainter reads to draw lines. The year list is copied into an
 * unmodifiable list at construction, so later changes to the caller's list do not reach this model
 * and callers cannot modify the returned list.
 */
package com.fenvetro.toschart.seasonality.model;

import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.RegularPlotModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SeasonalityIndicatorModel extends IndicatorModel {
    private final List<SeasonalityPlotModel> seasonalityPlots;
    private final RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> averagePlot;

    public SeasonalityIndicatorModel(
        RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> averagePlot,
        List<SeasonalityPlotModel> seasonalityPlots
    ) {
        super(IndicatorType.SYMBOL);
        this.averagePlot = averagePlot;
        this.seasonalityPlots = Collections.unmodifiableList(new ArrayList<>(seasonalityPlots));
    }

    public List<SeasonalityPlotModel> getSeasonalityPlots() {
        return seasonalityPlots;
    }

    /**
     * May be null; SeasonalityPainter then skips the average line and draws only the yearly plots.
     */
    public RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> getAveragePlot() {
        return averagePlot;
    }
}
