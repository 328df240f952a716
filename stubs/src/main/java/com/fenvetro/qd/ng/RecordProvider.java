// Stand-in for the QD record provider of the market-data platform.
package com.fenvetro.qd.ng;

/**
 * Hands its records to a sink on request and tells a listener when it has some.
 */
public abstract class RecordProvider {
    public abstract RecordMode getMode();

    /**
     * Moves available records to the sink.
     *
     * @return true if records remain after the sink ran out of capacity
     */
    public abstract boolean retrieve(RecordSink sink);

    public void setRecordListener(RecordListener listener) {
        throw new UnsupportedOperationException();
    }
}
