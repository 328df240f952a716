// Stand-in for the QD history of the market-data platform.
package com.fenvetro.qd;

/**
 * A collector that keeps records per record and symbol ordered by time and serves each subscriber
 * from its subscription time.
 */
public interface QDHistory extends QDCollector {
}
