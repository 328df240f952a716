// Stand-in for the history subscription filter of the platform's QD scheme.
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.HistorySubscriptionFilter;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;

/**
 * Candle and trade history subscriptions keep at most
 * {@link #TRADE_AND_TRADE_HISTORY_MAX_RECORD_COUNT} records; other records are not limited.
 */
public class ThinkorswimHistorySubscriptionFilter implements HistorySubscriptionFilter {
    public static final int TRADE_AND_TRADE_HISTORY_MAX_RECORD_COUNT = 10_000;

    @Override
    public int getMaxRecordCount(DataRecord record, int cipher, String symbol) {
        return record instanceof BaseCandleRecord ? TRADE_AND_TRADE_HISTORY_MAX_RECORD_COUNT : Integer.MAX_VALUE;
    }
}
