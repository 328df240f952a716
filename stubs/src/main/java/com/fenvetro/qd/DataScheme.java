// Stand-in for the QD data scheme of the market-data platform.
package com.fenvetro.qd;

/**
 * A set of records with the symbol codec that goes with them.
 */
public interface DataScheme {
    SymbolCodec getCodec();

    int getRecordCount();

    DataRecord getRecord(int index);

    /**
     * Returns the record with the given name, or {@code null}.
     */
    DataRecord findRecordByName(String name);

    /**
     * Returns a service of the given class that this scheme offers, or {@code null}.
     */
    <T> T getService(Class<T> serviceClass);
}
