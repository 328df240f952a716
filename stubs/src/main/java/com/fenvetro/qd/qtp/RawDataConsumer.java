// Stand-in for the QD raw data consumer of the market-data platform.
package com.fenvetro.qd.qtp;

import com.fenvetro.qd.DataIterator;

/**
 * Receives data messages of any type.
 */
public interface RawDataConsumer {
    void processData(DataIterator iterator, MessageType message);
}
