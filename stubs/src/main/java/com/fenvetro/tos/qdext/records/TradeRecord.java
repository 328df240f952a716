// Stand-in for the Trade record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * The Trade record.
 */
public class TradeRecord extends DataRecordImpl {
    private static final TradeRecord INSTANCE = new TradeRecord();

    private final int iLastTime;
    private final int iDayId;
    private final int iLastPrice;
    private final int iLastChange;
    private final int iVolume;

    private TradeRecord() {
        super("Trade", false);
        iLastTime = longField("LastTime");
        iDayId = intField("DayId");
        iLastPrice = decimalField("LastPrice");
        iLastChange = decimalField("LastChange");
        iVolume = decimalField("Volume");
    }

    public static TradeRecord getInstance() {
        return INSTANCE;
    }

    public long getLastTime(RecordCursor cursor) {
        return cursor.getLong(iLastTime);
    }

    public void setLastTime(RecordCursor cursor, long value) {
        cursor.setLong(iLastTime, value);
    }

    public int getRawDayId(RecordCursor cursor) {
        return cursor.getInt(iDayId);
    }

    public void setRawDayId(RecordCursor cursor, int value) {
        cursor.setInt(iDayId, value);
    }

    public double getLastPrice(RecordCursor cursor) {
        return getDecimal(cursor, iLastPrice);
    }

    public void setLastPrice(RecordCursor cursor, double value) {
        setDecimal(cursor, iLastPrice, value);
    }

    public long getRawLastPrice(RecordCursor cursor) {
        return cursor.getLong(iLastPrice);
    }

    public double getLastChange(RecordCursor cursor) {
        return getDecimal(cursor, iLastChange);
    }

    public void setLastChange(RecordCursor cursor, double value) {
        setDecimal(cursor, iLastChange, value);
    }

    public double getVolume(RecordCursor cursor) {
        return getDecimal(cursor, iVolume);
    }

    public void setVolume(RecordCursor cursor, double value) {
        setDecimal(cursor, iVolume, value);
    }

    public long getRawVolume(RecordCursor cursor) {
        return cursor.getLong(iVolume);
    }

    public void setRawVolume(RecordCursor cursor, long raw) {
        cursor.setLong(iVolume, raw);
    }
}
