// Stand-in for the QD subscription visitor of the market-data platform.
package com.fenvetro.qd;

/**
 * Receives subscription items: record, symbol and, for history, the QD time to subscribe from.
 */
public interface SubscriptionVisitor {
    default boolean hasCapacity() {
        return true;
    }

    void visitRecord(DataRecord record, int cipher, String symbol, long time);

    default void visitRecord(DataRecord record, int cipher, String symbol) {
        visitRecord(record, cipher, symbol, 0);
    }
}
