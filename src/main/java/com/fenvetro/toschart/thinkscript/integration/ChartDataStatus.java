/*
 * Feeds the runtime's data status with the chart's MI data, its right expansion and the times of
 * its expansion bars, all read from one market data logic.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.thinkscript.data.DataStatus;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;

public class ChartDataStatus extends DataStatus {
    private final MarketDataLogic marketDataLogic;

    public ChartDataStatus(MarketDataLogic marketDataLogic) {
        this.marketDataLogic = marketDataLogic;
    }

    protected ITimeMachine getPrimaryTimeMachine() {
        return marketDataLogic.getMiData();
    }

    protected int getRightExpansion() {
        return marketDataLogic.getExpansion();
    }

    /**
     * Expansion bars follow the real ones. With size 250 and expansion 3, times are read at
     * indexes 250, 251 and 252, and an expansion of 0 yields an empty array.
     */
    protected long[] buildExpansionTimes() {
        long[] result = new long[marketDataLogic.getExpansion()];
        int lastIndex = marketDataLogic.size();
        for (int i = 0; i < result.length; i++) {
            result[i] = marketDataLogic.getTime(lastIndex + i);
        }
        return result;
    }
}
