// Stand-in for the DividendHistory record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * The DividendHistory record.
 */
public class DividendHistoryRecord extends CorpActionHistoryRecord {
    private static final DividendHistoryRecord INSTANCE = new DividendHistoryRecord();

    private final int iAmount;

    private DividendHistoryRecord() {
        super("DividendHistory");
        iAmount = decimalField("Amount");
    }

    public static DividendHistoryRecord getInstance() {
        return INSTANCE;
    }

    public double getAmount(RecordCursor cursor) {
        return getDecimal(cursor, iAmount);
    }

    public void setAmount(RecordCursor cursor, double value) {
        setDecimal(cursor, iAmount, value);
    }
}
