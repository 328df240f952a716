/*
 * One bar of chart input: time, index offset, open, close, high, low, two volatilities and
 * straddle.
 */
package com.fenvetro.toschart.earnings.fitallchart.model;

public interface FitAllChartItem {
    long getTime();

    int getIndexOffset();

    double getOpen();

    double getClose();

    double getHigh();

    double getLow();

    double getImpVolatility();

    double getHistoricVolatility();

    double getStraddle();
}
