/*
 * Plot model for one year's seasonality line, tied to a data key and a year offset where 0 marks
 * the current year and negative values earlier years.
 */
package com.fenvetro.toschart.seasonality.model;

import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.RegularPlotModel;

public class SeasonalityPlotModel extends RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> {
    private final int yearOffset;

    public SeasonalityPlotModel(
        DoubleKey dataKey,
        SeasonalityPlotPaintingSettings paintingSettings,
        int yearOffset
    ) {
        super(dataKey, null, paintingSettings);
        // An offset of -1 is accepted; 1 is rejected with IllegalArgumentException after the
        // superclass constructor has already run.
        if (yearOffset > 0) {
            throw new IllegalArgumentException("Cannot be positive, no future years for seasonality");
        }
        this.yearOffset = yearOffset;
    }

    /**
     * Zero selects the current-year painter and the current-year zero level in SeasonalityPainter.
     */
    public int getYearOffset() {
        return yearOffset;
    }
}
