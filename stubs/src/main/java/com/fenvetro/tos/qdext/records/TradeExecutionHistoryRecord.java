// Stand-in for the TradeExecutionHistory record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * The TradeExecutionHistory record.
 */
public class TradeExecutionHistoryRecord extends DataRecordImpl {
    private static final TradeExecutionHistoryRecord INSTANCE = new TradeExecutionHistoryRecord();

    private final int iPrice;
    private final int iQuantity;
    private final int oSymbol;
    private final int iOrderId;
    private final int iIsValid;
    private final int iAccountId;
    private final int iTicketId;

    private TradeExecutionHistoryRecord() {
        super("TradeExecutionHistory", true);
        iPrice = decimalField("Price");
        iQuantity = decimalField("Quantity");
        oSymbol = objField("Symbol");
        iOrderId = longField("OrderId");
        iIsValid = intField("IsValid");
        iAccountId = intField("AccountId");
        iTicketId = longField("TicketId");
    }

    public static TradeExecutionHistoryRecord getInstance() {
        return INSTANCE;
    }

    public double getPrice(RecordCursor cursor) {
        return getDecimal(cursor, iPrice);
    }

    public void setPrice(RecordCursor cursor, double value) {
        setDecimal(cursor, iPrice, value);
    }

    public long getRawPrice(RecordCursor cursor) {
        return cursor.getLong(iPrice);
    }

    public double getQuantity(RecordCursor cursor) {
        return getDecimal(cursor, iQuantity);
    }

    public void setQuantity(RecordCursor cursor, double value) {
        setDecimal(cursor, iQuantity, value);
    }

    public String getSymbol(RecordCursor cursor) {
        return (String) cursor.getObj(oSymbol);
    }

    public void setSymbol(RecordCursor cursor, String value) {
        cursor.setObj(oSymbol, value);
    }

    public long getOrderId(RecordCursor cursor) {
        return cursor.getLong(iOrderId);
    }

    public boolean getIsValid(RecordCursor cursor) {
        return cursor.getInt(iIsValid) != 0;
    }

    public void setIsValid(RecordCursor cursor, boolean value) {
        cursor.setInt(iIsValid, value ? 1 : 0);
    }

    public int getAccountId(RecordCursor cursor) {
        return cursor.getInt(iAccountId);
    }

    public void setAccountId(RecordCursor cursor, int value) {
        cursor.setInt(iAccountId, value);
    }

    public long getTicketId(RecordCursor cursor) {
        return cursor.getLong(iTicketId);
    }
}
