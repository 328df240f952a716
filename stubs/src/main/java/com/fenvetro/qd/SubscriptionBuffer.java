// Stand-in for the QD subscription buffer of the market-data platform.
package com.fenvetro.qd;

import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;

/**
 * Collects visited subscription items into a history subscription buffer.
 */
public class SubscriptionBuffer implements SubscriptionVisitor {
    private final RecordBuffer buffer = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);

    @Override
    public void visitRecord(DataRecord record, int cipher, String symbol, long time) {
        buffer.add(record, cipher, symbol).setTime(time);
    }
}
