package com.fenvetro.toschart.stockfundamentals.model;

import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsSubscriptionKey;

// Fundamentals storage
public interface StockFundamentalsMap {
    // year value of the current annual record
    int CURRENT_YEAR = 0;

    void putData(String symbol, StockFundamentalsData data);

    /**
     * In StockFundamentalsHistoryMap a missing value is Double.NaN. Test it with Double.isNaN, not
     * ==.
     */
    double getValue(StockFundamentalsSubscriptionKey key);

    boolean hasSymbol(String symbol);

    void clear();
}
