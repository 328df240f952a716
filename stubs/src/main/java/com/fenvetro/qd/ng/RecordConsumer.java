// Stand-in for the QD record consumer of the market-data platform.
package com.fenvetro.qd.ng;

/**
 * Takes all records of a source at once.
 */
public interface RecordConsumer {
    void process(RecordSource source);
}
