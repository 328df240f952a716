// Stand-in for the QD record listener of the market-data platform.
package com.fenvetro.qd.ng;

/**
 * Told when a provider has records to retrieve.
 */
public interface RecordListener {
    void recordsAvailable(RecordProvider provider);
}
