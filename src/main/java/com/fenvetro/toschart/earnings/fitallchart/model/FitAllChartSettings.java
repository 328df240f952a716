/*
 * Display options a fit-all chart queries: candle style, color and visibility of the two
 * volatility lines, straddle color, which estimate type and sources are shown, a color and point
 * shape per source, and whether estimate ranges and trend lines are drawn.
 */
package com.fenvetro.toschart.earnings.fitallchart.model;

import com.fenvetro.toschart.facade.painters.PointShapeType;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.CandleHlocSettings;

import java.util.Collection;

public interface FitAllChartSettings {
    CandleHlocSettings<ChartColor> getHlocSettings();

    ChartColor getImpliedVolatilityColor();

    boolean isShowImpliedVolatility();

    ChartColor getHistoricalVolatilityColor();

    boolean isShowHistoricalVolatility();

    ChartColor getStraddleColor();

    EstimateType getSelectedEstimateType();

    Collection<EstimateDataSource> getVisibleSources();

    ChartColor getEstimateSourceColor(EstimateDataSource source);

    PointShapeType getShapeType(EstimateDataSource source);
    
    boolean isShowEstimateRanges();

    boolean isShowEstimateTrendLines();
}
