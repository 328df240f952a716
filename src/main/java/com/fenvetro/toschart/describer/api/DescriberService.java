/*
 * Remote service interface with two asynchronous describe calls. One returns a Description for a
 * symbol at a given aggregation period and range. The other returns a list of DescriptionTriple
 * results for the symbol alone.
 */
package com.fenvetro.toschart.describer.api;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.dxfeed.promise.Promise;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
@RMIServiceInterface(name = "DescriberService")
public interface DescriberService {

    @NotNull
    Promise<Description> describe(@NotNull String symbol, @NotNull ChartAggregationPeriod aggregationPeriod, @NotNull ChartRange range);

    @NotNull
    Promise<List<DescriptionTriple>> describe(@NotNull String symbol);
}
