/*
 * One time-axis point, with per-quarter IV, HV, straddle price and stock price.
 */
package com.fenvetro.toschart.earnings.comparechart.model;

import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;

public interface EccItem {
    long getTimeOffset();
    double getIV(EarningsQuarter quarter);
    double getHV(EarningsQuarter quarter);
    double getStraddlePrice(EarningsQuarter quarter);
    double getStockPrice(EarningsQuarter quarter);
}
