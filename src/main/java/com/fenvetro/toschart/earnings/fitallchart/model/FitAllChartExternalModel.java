/*
 * Input a fit-all chart reads: its price items, the quarter and release time, and, per estimate
 * type, the estimates keyed by source plus the overall max high and min low.
 */
package com.fenvetro.toschart.earnings.fitallchart.model;

import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface FitAllChartExternalModel {
    @NotNull
    List<FitAllChartItem> getDataItems();

    @NotNull
    EarningsQuarter getQuarter();

    long getReleaseTime();

    @NotNull
    Map<EstimateDataSource, EstimateData> getEstimateData(EstimateType type);

    double getMaxHigh(EstimateType type);

    double getMinLow(EstimateType type);
}
