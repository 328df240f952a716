// Stand-in for the ChartQuery record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * The ChartQuery record.
 */
public class ChartQueryRecord extends DataRecordImpl {
    private static final ChartQueryRecord INSTANCE = new ChartQueryRecord();

    private final int iSubscriptionBeginDate;
    private final int iAvailableBarsQuantity;

    private ChartQueryRecord() {
        super("ChartQuery", false);
        iSubscriptionBeginDate = longField("SubscriptionBeginDate");
        iAvailableBarsQuantity = intField("AvailableBarsQuantity");
    }

    public static ChartQueryRecord getInstance() {
        return INSTANCE;
    }

    public long getSubscriptionBeginDate(RecordCursor cursor) {
        return cursor.getLong(iSubscriptionBeginDate);
    }

    public void setSubscriptionBeginDate(RecordCursor cursor, long value) {
        cursor.setLong(iSubscriptionBeginDate, value);
    }

    public int getAvailableBarsQuantity(RecordCursor cursor) {
        return cursor.getInt(iAvailableBarsQuantity);
    }

    public void setAvailableBarsQuantity(RecordCursor cursor, int value) {
        cursor.setInt(iAvailableBarsQuantity, value);
    }
}
