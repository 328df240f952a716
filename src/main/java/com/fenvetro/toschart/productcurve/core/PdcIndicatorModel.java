/*
 * Indicator model that carries a historical flag and a fixed list of plot models built for the
 * product curve chart.
 */
package com.fenvetro.toschart.productcurve.core;

import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Indicator model that contains pure data and ready-to-use plot models for building a complete indicator
 */
public class PdcIndicatorModel extends IndicatorModel {
    private final boolean historical;

    private final List<PdcPlotModel> plots;

    public PdcIndicatorModel(IndicatorType type, boolean historical, List<PdcPlotModel> plots) {
        super(type);

        this.historical = historical;
        // Copied and then wrapped, so later changes to the caller's list do not show here and the
        // returned list cannot be modified; the plot objects themselves are shared.
        this.plots = Collections.unmodifiableList(new ArrayList<PdcPlotModel>(plots));
    }

    public List<PdcPlotModel> getPlots() {
        return plots;
    }

    public boolean isHistorical() {
        return historical;
    }
}
