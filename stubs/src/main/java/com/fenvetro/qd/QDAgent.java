// Stand-in for the QD agent of the market-data platform.
package com.fenvetro.qd;

import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.qd.ng.RecordSource;

/**
 * Subscribes to records and symbols of its collector and receives their data. A history
 * subscription carries the QD time to receive data from.
 */
public interface QDAgent {
    /**
     * Replaces the whole subscription with the given one.
     */
    void setSubscription(RecordSource subscription);

    void addSubscription(RecordSource subscription);

    void removeSubscription(RecordSource subscription);

    /**
     * Sets the listener told when data is available; it is told at once if data is waiting.
     */
    void setRecordListener(RecordListener listener);

    /**
     * Moves received data to the sink.
     *
     * @return true if data remains
     */
    boolean retrieve(RecordSink sink);

    /**
     * Drops the subscription and detaches the agent from its collector.
     */
    void close();

    /**
     * Builds agents.
     */
    interface Builder {
        QDAgent build();
    }
}
