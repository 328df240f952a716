// Stand-in for the QD subscription filter of the market-data platform.
package com.fenvetro.qd;

/**
 * Decides which records and symbols pass.
 */
public abstract class QDFilter {

    public abstract boolean accept(QDContract contract, DataRecord record, int cipher, String symbol);
}
