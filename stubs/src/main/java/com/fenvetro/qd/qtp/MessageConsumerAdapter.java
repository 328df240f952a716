// Stand-in for the QD message consumer adapter of the market-data platform.
package com.fenvetro.qd.qtp;

import com.fenvetro.qd.DataIterator;

/**
 * Receives the messages that a parser reads; ignores them unless overridden.
 */
public abstract class MessageConsumerAdapter {
    /**
     * Called for each data message with its records.
     */
    protected void processData(DataIterator iterator, MessageType message) {
    }

    void deliver(DataIterator iterator, MessageType message) {
        processData(iterator, message);
    }
}
