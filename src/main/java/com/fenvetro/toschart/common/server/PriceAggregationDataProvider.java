package com.fenvetro.toschart.common.server;

import com.fenvetro.rmi.RMIServiceInterface;

@RMIServiceInterface(name = "PriceAggregationDataProvider")
public interface PriceAggregationDataProvider {

    /**
     * Placeholder that returns NaN for every symbol and period, so callers must treat NaN as no
     * value.
     */
    PriceAggregationDataProvider VOID = (symbol, periodLengthMillis) -> Double.NaN;

    /**
     * Performs calculation of Average True Range for the specified symbol within given time period
     *
     * @param symbol to perform calculation
     * @param periodLengthMillis length of the target time period in milliseconds
     * @return ATR value
     */
    double calculateAtr(String symbol, long periodLengthMillis);
}
