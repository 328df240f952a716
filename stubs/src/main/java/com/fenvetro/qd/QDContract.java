// Stand-in for the QD contract of the market-data platform.
package com.fenvetro.qd;

/**
 * How a collector treats data: a ticker keeps the last record per record and symbol, a stream
 * passes data through, a history keeps records by time.
 */
public enum QDContract {
    TICKER,
    STREAM,
    HISTORY
}
