/*
 * Supplies chart records asynchronously for a composite symbol, aggregation period, range and
 * number of bars; DescriberServer builds a feed-backed implementation.
 */
package com.fenvetro.toschart.describer;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.dxfeed.promise.Promise;

import java.util.List;

public interface HistoricalDataProvider {
    Promise<List<MIRecord>> getHistoricalData(CompositeCandleSymbol compositeCandleSymbol,
        ChartAggregationPeriod period, ChartRange range, int barsNumber);
}
