// Stand-in for the QD ticker of the market-data platform.
package com.fenvetro.qd;

/**
 * A collector that keeps the last record per record and symbol and gives it to each new
 * subscriber.
 */
public interface QDTicker extends QDCollector {
}
