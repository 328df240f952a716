// Stand-in for the QD stream of the market-data platform.
package com.fenvetro.qd;

/**
 * A collector that passes data through to the current subscribers; a subscription to symbol "*"
 * receives every symbol of the record.
 */
public interface QDStream extends QDCollector {
}
