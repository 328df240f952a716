/*
 * Read-and-write view of the chart that an X axis model needs: panning, data size, bars on screen,
 * the time at an index, aggregation period, last real index and whether indexes may share a time.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.toschart.model.Panning;

public interface XAxisModelContext {

    Panning getPanning();

    int getDataAmount();

    int getOnScreenBarsCount();

    void setOnScreenBarsCount(int bars);

    long getTime(int index);

    boolean isDataExists();

    /**
     * Returns the aggregation period
     *
     * @return the aggregation period
     */
    ChartAggregationPeriod takeAggregationPeriod();

    int getLastRealIndex();

    boolean isSeveralIndexesWithSameTimeAllowed();
}
