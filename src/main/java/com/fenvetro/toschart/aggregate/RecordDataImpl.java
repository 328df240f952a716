package com.fenvetro.toschart.aggregate;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;

/**
 * This class provides implementation of {@link RecordData} interface.  Extracts some event's
 * data from record and its cursor.
 * This class is intended for all type of data records that used for aggregation.
 */
public class RecordDataImpl implements RecordData {
    private final BaseCandleRecord record;
    /**
     * Must be set through setDataCursor before any getter; values are read on each call, so they
     * follow the cursor's current position.
     */
    private RecordCursor currentCursor;

    /**
     * Creates this class wrapping <code>dr</code> record.
     * @param dr data record
     */
    public RecordDataImpl(BaseCandleRecord dr) {
        record = dr;
    }

    public void setDataCursor(RecordCursor cur) {
        currentCursor = cur;
    }

    @Override
    public long getTime() {
        return record.getTime(currentCursor);
    }

    @Override
    public int getSequence() {
        return record.getSequence(currentCursor);
    }

    @Override
    public double getPrice() {
        // The close is used as the representative price.
        return record.getClose(currentCursor);
    }
}
