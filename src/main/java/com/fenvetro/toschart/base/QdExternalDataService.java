/*
 * Builds the Qd-based account-data and stock-fundamentals agents, passing each one the executor
 * and agent provider given at construction.
 */
package com.fenvetro.toschart.base;

import com.fenvetro.toschart.portfolio.agent.AccountDataAgent;
import com.fenvetro.toschart.portfolio.agent.QdAccountDataAgent;
import com.fenvetro.toschart.stockfundamentals.agent.QdStockFundamentalsAgent;
import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsAgent;
import com.fenvetro.toschart.stockfundamentals.model.StockFundamentalsHistoryMap;

import java.util.concurrent.Executor;

public class QdExternalDataService implements ExternalDataService {
    private final Executor executor;
    private final QdAgentProvider qdAgentProvider;

    public QdExternalDataService(Executor executor, QdAgentProvider qdAgentProvider) {
        this.executor = executor;
        this.qdAgentProvider = qdAgentProvider;
    }

    @Override
    public AccountDataAgent createAccountDataAgent() {
        // Each call makes a new agent, and this service keeps no reference to it.
        return new QdAccountDataAgent(executor, qdAgentProvider);
    }

    @Override
    public StockFundamentalsAgent createStockFundamentalsAgent() {
        // Each fundamentals agent gets its own new StockFundamentalsHistoryMap, so agents made
        // here do not share history.
        return new QdStockFundamentalsAgent(executor, qdAgentProvider, new StockFundamentalsHistoryMap());
    }
}
