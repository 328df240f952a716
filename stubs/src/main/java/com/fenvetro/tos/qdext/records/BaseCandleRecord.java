// Stand-in for the candle record of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * A candle history record: time, sequence and the candle values.
 */
public abstract class BaseCandleRecord extends DataRecordImpl {
    private final int iOpen;
    private final int iHigh;
    private final int iLow;
    private final int iClose;
    private final int iVolume;
    private final int iVWAP;
    private final int iImpVolatility;
    private final int iCount;

    protected BaseCandleRecord(String name) {
        super(name, true);
        iOpen = decimalField("Open");
        iHigh = decimalField("High");
        iLow = decimalField("Low");
        iClose = decimalField("Close");
        iVolume = decimalField("Volume");
        iVWAP = decimalField("VWAP");
        iImpVolatility = decimalField("ImpVolatility");
        iCount = longField("Count");
    }

    public double getOpen(RecordCursor cursor) {
        return getDecimal(cursor, iOpen);
    }

    public void setOpen(RecordCursor cursor, double value) {
        setDecimal(cursor, iOpen, value);
    }

    public long getRawOpen(RecordCursor cursor) {
        return cursor.getLong(iOpen);
    }

    public void setRawOpen(RecordCursor cursor, long raw) {
        cursor.setLong(iOpen, raw);
    }

    public double getHigh(RecordCursor cursor) {
        return getDecimal(cursor, iHigh);
    }

    public void setHigh(RecordCursor cursor, double value) {
        setDecimal(cursor, iHigh, value);
    }

    public long getRawHigh(RecordCursor cursor) {
        return cursor.getLong(iHigh);
    }

    public void setRawHigh(RecordCursor cursor, long raw) {
        cursor.setLong(iHigh, raw);
    }

    public double getLow(RecordCursor cursor) {
        return getDecimal(cursor, iLow);
    }

    public void setLow(RecordCursor cursor, double value) {
        setDecimal(cursor, iLow, value);
    }

    public long getRawLow(RecordCursor cursor) {
        return cursor.getLong(iLow);
    }

    public void setRawLow(RecordCursor cursor, long raw) {
        cursor.setLong(iLow, raw);
    }

    public double getClose(RecordCursor cursor) {
        return getDecimal(cursor, iClose);
    }

    public void setClose(RecordCursor cursor, double value) {
        setDecimal(cursor, iClose, value);
    }

    public long getRawClose(RecordCursor cursor) {
        return cursor.getLong(iClose);
    }

    public void setRawClose(RecordCursor cursor, long raw) {
        cursor.setLong(iClose, raw);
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

    public double getVWAP(RecordCursor cursor) {
        return getDecimal(cursor, iVWAP);
    }

    public void setVWAP(RecordCursor cursor, double value) {
        setDecimal(cursor, iVWAP, value);
    }

    public long getRawVWAP(RecordCursor cursor) {
        return cursor.getLong(iVWAP);
    }

    public void setRawVWAP(RecordCursor cursor, long raw) {
        cursor.setLong(iVWAP, raw);
    }

    public double getImpVolatility(RecordCursor cursor) {
        return getDecimal(cursor, iImpVolatility);
    }

    public void setImpVolatility(RecordCursor cursor, double value) {
        setDecimal(cursor, iImpVolatility, value);
    }

    public long getRawImpVolatility(RecordCursor cursor) {
        return cursor.getLong(iImpVolatility);
    }

    public void setRawImpVolatility(RecordCursor cursor, long raw) {
        cursor.setLong(iImpVolatility, raw);
    }

    public long getCount(RecordCursor cursor) {
        return cursor.getLong(iCount);
    }

    public void setCount(RecordCursor cursor, long value) {
        cursor.setLong(iCount, value);
    }

    public long getRawCount(RecordCursor cursor) {
        return cursor.getLong(iCount);
    }

    public void setRawCount(RecordCursor cursor, long raw) {
        cursor.setLong(iCount, raw);
    }
}
