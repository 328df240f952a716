/*
 * Contract for fundamentals lookup: return a value for a key while making sure it is subscribed,
 * register a change callback, and reset. VOID answers NaN and does nothing otherwise.
 */
package com.fenvetro.toschart.stockfundamentals.agent;

public interface StockFundamentalsAgent {
    StockFundamentalsAgent VOID = new StockFundamentalsAgent() {
        @Override
        public double getFundamentalsDataAndSubscribe(StockFundamentalsSubscriptionKey key) {
            return Double.NaN;
        }

        @Override
        public void setDataChangeCallback(Runnable callback) {
        }

        @Override
        public void reset() {
        }
    };

    double getFundamentalsDataAndSubscribe(StockFundamentalsSubscriptionKey key);

    void setDataChangeCallback(Runnable callback);

    void reset();
}
