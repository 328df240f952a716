// Stand-in for the QD factory of the market-data platform.
package com.fenvetro.qd;

import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

/**
 * Builds in-memory collectors.
 */
public abstract class QDFactory {
    private static final QDFactory DEFAULT = new QDFactory() {
    };

    public static QDFactory getDefaultFactory() {
        return DEFAULT;
    }

    /**
     * The platform's scheme.
     */
    public static DataScheme getDefaultScheme() {
        return ThinkorswimDataScheme.getInstance();
    }

    public QDCollector.Builder<QDTicker> tickerBuilder() {
        return new CollectorBuilder<>(QDContract.TICKER);
    }

    public QDCollector.Builder<QDStream> streamBuilder() {
        return new CollectorBuilder<>(QDContract.STREAM);
    }

    public QDCollector.Builder<QDHistory> historyBuilder() {
        return new CollectorBuilder<>(QDContract.HISTORY);
    }

    private static class CollectorBuilder<T extends QDCollector> implements QDCollector.Builder<T> {
        private final QDContract contract;
        private DataScheme scheme = getDefaultScheme();

        CollectorBuilder(QDContract contract) {
            this.contract = contract;
        }

        @Override
        public QDCollector.Builder<T> withScheme(DataScheme scheme) {
            this.scheme = scheme;
            return this;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T build() {
            return (T) Collector.create(contract, scheme);
        }
    }
}
