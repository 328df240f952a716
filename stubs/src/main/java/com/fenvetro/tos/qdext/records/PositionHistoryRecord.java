// Stand-in for the PositionHistory record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * The PositionHistory record.
 */
public class PositionHistoryRecord extends DataRecordImpl {
    private static final PositionHistoryRecord INSTANCE = new PositionHistoryRecord();

    private final int iPLOpen;
    private final int iGkPLOpen;
    private final int iAvgPrice;
    private final int iQuantity;

    private PositionHistoryRecord() {
        super("PositionHistory", true);
        iPLOpen = decimalField("PLOpen");
        iGkPLOpen = decimalField("GkPLOpen");
        iAvgPrice = decimalField("AvgPrice");
        iQuantity = decimalField("Quantity");
    }

    public static PositionHistoryRecord getInstance() {
        return INSTANCE;
    }

    public double getPLOpen(RecordCursor cursor) {
        return getDecimal(cursor, iPLOpen);
    }

    public double getGkPLOpen(RecordCursor cursor) {
        return getDecimal(cursor, iGkPLOpen);
    }

    public double getAvgPrice(RecordCursor cursor) {
        return getDecimal(cursor, iAvgPrice);
    }

    public double getQuantity(RecordCursor cursor) {
        return getDecimal(cursor, iQuantity);
    }

    public void setQuantity(RecordCursor cursor, double value) {
        setDecimal(cursor, iQuantity, value);
    }
}
