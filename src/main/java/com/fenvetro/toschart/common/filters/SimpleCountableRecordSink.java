package com.fenvetro.toschart.common.filters;

import com.fenvetro.qd.ng.AbstractRecordSink;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSink;

/**
 * Simple RecordSink which allows to store the number of records
 * passed to the specified target sink.
 */
public class SimpleCountableRecordSink extends AbstractRecordSink implements CountableRecordSink {
    /**
     * Does no filtering: every record goes to the target.
     */
    private final RecordSink targetSink;

    private int count;

    public SimpleCountableRecordSink(RecordSink targetSink) {
        this.targetSink = targetSink;
    }

    @Override
    public void append(RecordCursor cursor) {
        targetSink.append(cursor);
        // Incremented after the target append, so an append that throws is not counted.
        count += 1;
    }

    /**
     * Returns number of records passed to the target sink.
     *
     * @return number of processed records
     */
    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean hasCapacity() {
        return targetSink.hasCapacity();
    }
}
