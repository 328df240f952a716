/*
 * Holds the estimate indicator's settings: an estimate type, a fixed list of estimate plots and a
 * flag for drawing estimate ranges. It always reports the ESTIMATE special type.
 */
package com.fenvetro.toschart.earnings.fitallchart.indicator;

import com.fenvetro.toschart.earnings.fitallchart.model.EstimateType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EstimatesIndicator extends FitAllChartIndicator {
    private final EstimateType estimateType;
    private final List<EstimateDataPlot> estimatePlots;
    private final boolean isShowEstimateRanges;

    public EstimatesIndicator(EstimateType estimateType, List<EstimateDataPlot> estimatePlots,
                              boolean isShowEstimateRanges) {
        super(FitAllChartIndicatorType.ESTIMATE);
        this.estimateType = estimateType;
        // Copies the caller's list before wrapping it, so later edits to the argument never reach
        // this indicator and callers of getEstimatePlots cannot modify it. A null list throws
        // NullPointerException from the ArrayList copy.
        this.estimatePlots = Collections.unmodifiableList(new ArrayList<>(estimatePlots));
        this.isShowEstimateRanges = isShowEstimateRanges;
    }

    public EstimateType getEstimateType() {
        return estimateType;
    }

    public List<EstimateDataPlot> getEstimatePlots() {
        return estimatePlots;
    }

    public boolean isShowEstimateRanges() {
        return isShowEstimateRanges;
    }
}
