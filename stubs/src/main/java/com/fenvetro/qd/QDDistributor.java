// Stand-in for the QD distributor of the market-data platform.
package com.fenvetro.qd;

import com.fenvetro.qd.ng.RecordConsumer;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.qd.ng.RecordSource;

/**
 * Publishes data to the agents of its collector and shows the subscription they add and remove.
 */
public interface QDDistributor extends RecordConsumer {
    /**
     * Publishes the remaining records of the source.
     */
    @Override
    void process(RecordSource source);

    /**
     * Subscription added by agents (with its time for history), starting with the whole current
     * subscription.
     */
    RecordProvider getAddedRecordProvider();

    /**
     * Subscription that agents no longer hold.
     */
    RecordProvider getRemovedRecordProvider();

    void close();

    /**
     * Builds distributors.
     */
    interface Builder {
        QDDistributor build();
    }
}
