// Stand-in for the QD collector of the market-data platform.
package com.fenvetro.qd;

/**
 * Joins agents that subscribe and receive data with distributors that see the subscription and
 * publish data, in one JVM.
 */
public interface QDCollector {
    QDAgent.Builder agentBuilder();

    QDAgent buildAgent(QDAgent.Builder builder);

    QDDistributor.Builder distributorBuilder();

    /**
     * Builds a collector of one contract.
     */
    interface Builder<T extends QDCollector> {
        Builder<T> withScheme(DataScheme scheme);

        T build();
    }
}
