// Stand-in for the QD record sink of the market-data platform.
package com.fenvetro.qd.ng;

/**
 * Receives records one by one.
 */
public interface RecordSink {
    void append(RecordCursor cursor);

    default boolean hasCapacity() {
        return true;
    }

    default void flush() {
    }
}
