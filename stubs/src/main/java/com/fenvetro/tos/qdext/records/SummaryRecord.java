// Stand-in for the Summary record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * The Summary record.
 */
public class SummaryRecord extends DataRecordImpl {
    private static final SummaryRecord INSTANCE = new SummaryRecord();

    private final int iDayId;
    private final int iDayOpenPrice;
    private final int iDayHighPrice;
    private final int iDayLowPrice;
    private final int iDayClosePrice;
    private final int iPrevDayId;
    private final int iPrevDayClosePrice;
    private final int iOpenInterest;
    private final int iFlags;

    private SummaryRecord() {
        super("Summary", false);
        iDayId = intField("DayId");
        iDayOpenPrice = decimalField("DayOpenPrice");
        iDayHighPrice = decimalField("DayHighPrice");
        iDayLowPrice = decimalField("DayLowPrice");
        iDayClosePrice = decimalField("DayClosePrice");
        iPrevDayId = intField("PrevDayId");
        iPrevDayClosePrice = decimalField("PrevDayClosePrice");
        iOpenInterest = decimalField("OpenInterest");
        iFlags = intField("Flags");
    }

    public static SummaryRecord getInstance() {
        return INSTANCE;
    }

    public int getRawDayId(RecordCursor cursor) {
        return cursor.getInt(iDayId);
    }

    public void setRawDayId(RecordCursor cursor, int value) {
        cursor.setInt(iDayId, value);
    }

    public double getDayOpenPrice(RecordCursor cursor) {
        return getDecimal(cursor, iDayOpenPrice);
    }

    public void setDayOpenPrice(RecordCursor cursor, double value) {
        setDecimal(cursor, iDayOpenPrice, value);
    }

    public long getRawDayOpenPrice(RecordCursor cursor) {
        return cursor.getLong(iDayOpenPrice);
    }

    public double getDayHighPrice(RecordCursor cursor) {
        return getDecimal(cursor, iDayHighPrice);
    }

    public void setDayHighPrice(RecordCursor cursor, double value) {
        setDecimal(cursor, iDayHighPrice, value);
    }

    public long getRawDayHighPrice(RecordCursor cursor) {
        return cursor.getLong(iDayHighPrice);
    }

    public double getDayLowPrice(RecordCursor cursor) {
        return getDecimal(cursor, iDayLowPrice);
    }

    public void setDayLowPrice(RecordCursor cursor, double value) {
        setDecimal(cursor, iDayLowPrice, value);
    }

    public long getRawDayLowPrice(RecordCursor cursor) {
        return cursor.getLong(iDayLowPrice);
    }

    public double getDayClosePrice(RecordCursor cursor) {
        return getDecimal(cursor, iDayClosePrice);
    }

    public void setDayClosePrice(RecordCursor cursor, double value) {
        setDecimal(cursor, iDayClosePrice, value);
    }

    public long getRawDayClosePrice(RecordCursor cursor) {
        return cursor.getLong(iDayClosePrice);
    }

    public int getRawPrevDayId(RecordCursor cursor) {
        return cursor.getInt(iPrevDayId);
    }

    public double getPrevDayClosePrice(RecordCursor cursor) {
        return getDecimal(cursor, iPrevDayClosePrice);
    }

    public void setPrevDayClosePrice(RecordCursor cursor, double value) {
        setDecimal(cursor, iPrevDayClosePrice, value);
    }

    public double getOpenInterest(RecordCursor cursor) {
        return getDecimal(cursor, iOpenInterest);
    }

    public void setOpenInterest(RecordCursor cursor, double value) {
        setDecimal(cursor, iOpenInterest, value);
    }

    public long getRawOpenInterest(RecordCursor cursor) {
        return cursor.getLong(iOpenInterest);
    }

    public void setRawOpenInterest(RecordCursor cursor, long raw) {
        cursor.setLong(iOpenInterest, raw);
    }

    public int getFlags(RecordCursor cursor) {
        return cursor.getInt(iFlags);
    }

    public int getRawFlags(RecordCursor cursor) {
        return cursor.getInt(iFlags);
    }

    public void setRawFlags(RecordCursor cursor, int value) {
        cursor.setInt(iFlags, value);
    }
}
