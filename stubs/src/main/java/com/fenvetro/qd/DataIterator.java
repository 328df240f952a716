// Stand-in for the QD data iterator of the market-data platform.
package com.fenvetro.qd;

/**
 * Reads records field by field: {@link #nextRecord()} moves to the next record, then its int
 * fields and object fields are read in order.
 */
public interface DataIterator {
    /**
     * Moves to the next record and returns it, or {@code null} at the end.
     */
    DataRecord nextRecord();

    int getCipher();

    String getSymbol();

    int nextIntField();

    Object nextObjField();
}
