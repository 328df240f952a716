// Stand-in for the QD history subscription filter of the market-data platform.
package com.fenvetro.qd;

/**
 * Limits how many records of a history subscription are kept.
 */
public interface HistorySubscriptionFilter {
    /**
     * Maximal number of records for the record and symbol; {@link Integer#MAX_VALUE} means no limit.
     */
    int getMaxRecordCount(DataRecord record, int cipher, String symbol);
}
