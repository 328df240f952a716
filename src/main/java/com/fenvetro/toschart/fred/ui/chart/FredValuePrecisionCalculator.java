/*
 * Tracks how many decimal places the chart's close values need, capped at five, so FRED values can
 * be formatted with enough digits. The constructor registers a data listener, and it computes
 * right away only if the subgraph already has an indicator. After that, every data event rescans
 * all items and keeps the largest precision found.
 */
package com.fenvetro.toschart.fred.ui.chart;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.data.ChartDataEvent;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.fred.chart.model.FredIndicatorModel;

import org.jetbrains.annotations.NotNull;

class FredValuePrecisionCalculator {
    public static final int MAX_FRED_VALUE_PRECISION = 5;

    private final ChartData chartData;
    private final SubgraphModel<FredIndicatorModel> subgraphModel;
    private int precision;

    public FredValuePrecisionCalculator(@NotNull ChartData chartData,
        @NotNull SubgraphModel<FredIndicatorModel> subgraphModel) {
        this.chartData = chartData;
        this.subgraphModel = subgraphModel;
        // Listening before the first computation means no data event is missed between
        // construction and the initial scan.
        chartData.addListener(this::updateFormat);
        if (!subgraphModel.getIndicators().isEmpty())
            update();
    }

    private void updateFormat(@NotNull ChartDataEvent event) {
        // Recomputes on every event, since values can be replaced or updated while the item count
        // stays the same.
        update();
    }

    private void update() {
        // Reset before each scan so the precision can shrink when values change; with no items it
        // stays 0.
        precision = 0;
        // Only the first indicator's close key is read, so only that series drives the precision.
        DoubleKey closeKey = subgraphModel.getIndicators().get(0).getHlocModel().getCloseKey();
        for (int i = 0; i < chartData.size(); i++) {
            double value = chartData.getItem(i).getValue(closeKey);
            // Keeps a running maximum clamped to MAX_FRED_VALUE_PRECISION, for example item
            // precisions 2, 7 and 3 give 2, then 5, then 5.
            precision = Math.min(MAX_FRED_VALUE_PRECISION, Math.max(precision, TosMath.getPrecision(value)));
        }
    }

    int getPrecision() {
        return precision;
    }
}
