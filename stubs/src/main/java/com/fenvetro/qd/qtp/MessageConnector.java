// Stand-in for the QD message connector of the market-data platform.
package com.fenvetro.qd.qtp;

/**
 * A connection that feeds received data into a collector.
 */
public interface MessageConnector {
    void start();

    void stop();
}
