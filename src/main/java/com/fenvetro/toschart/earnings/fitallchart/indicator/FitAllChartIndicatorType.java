package com.fenvetro.toschart.earnings.fitallchart.indicator;

/**
 * Represents an indicator type on the FitAll chart.
 */
public enum FitAllChartIndicatorType {
    /**
     * StockPriceIndicator always uses STOCK_PRICE, and EstimatesIndicator always uses ESTIMATE.
     */
    STOCK_PRICE,
    VOLATILITY,
    STRADDLE,
    ESTIMATE
}
