/*
 * Carries a single HLOC price model as the STOCK_PRICE indicator and exposes it as a one-element
 * getHlocs list, while getPlots stays empty.
 */
package com.fenvetro.toschart.earnings.fitallchart.indicator;

import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Represents a stock price indicator on the FitAll chart.
 */
public class StockPriceIndicator extends FitAllChartIndicator {
    private final RegularHlocModel<ChartColor> hlocModel;

    public StockPriceIndicator(RegularHlocModel<ChartColor> hlocModel) {
        super(FitAllChartIndicatorType.STOCK_PRICE);
        // Rejects a null model up front, so getHlocs never returns a list holding null.
        this.hlocModel = Objects.requireNonNull(hlocModel);
    }

    @Override
    public List<RegularHlocModel<ChartColor>> getHlocs() {
        return Collections.singletonList(hlocModel);
    }
}
