// Stand-in for the QD abstract record sink of the market-data platform.
package com.fenvetro.qd.ng;

/**
 * Base class of record sinks with unlimited capacity.
 */
public abstract class AbstractRecordSink implements RecordSink {
    @Override
    public boolean hasCapacity() {
        return true;
    }

    @Override
    public abstract void append(RecordCursor cursor);

    @Override
    public void flush() {
    }
}
