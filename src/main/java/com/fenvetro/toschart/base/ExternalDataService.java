/*
 * Factory for the account-data and stock-fundamentals agents, with a VOID fallback whose agents
 * are the matching VOID instances.
 */
package com.fenvetro.toschart.base;

import com.fenvetro.toschart.portfolio.agent.AccountDataAgent;
import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsAgent;

public interface ExternalDataService {
    /**
     * Each call hands back the static VOID agent of that type rather than a new one.
     */
    ExternalDataService VOID = new ExternalDataService() {
        @Override
        public AccountDataAgent createAccountDataAgent() {
            return AccountDataAgent.VOID;
        }

        @Override
        public StockFundamentalsAgent createStockFundamentalsAgent() {
            return StockFundamentalsAgent.VOID;
        }
    };

    AccountDataAgent createAccountDataAgent();
    StockFundamentalsAgent createStockFundamentalsAgent();
}
