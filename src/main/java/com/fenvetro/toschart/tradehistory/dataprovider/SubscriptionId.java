/*
 * Identifies a trade history subscription as a pair of base symbol and chart range.
 */
package com.fenvetro.toschart.tradehistory.dataprovider;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.util.Pair;

public class SubscriptionId extends Pair<String, ChartRange> {

    public SubscriptionId(String symbol, ChartRange range) {
        super(symbol, range);
    }
}
