/*
 * Sparkline fed by a QdSimpleDataProvider, which extracts one double per candle record with the
 * given function and stores it under a fresh DoubleKey.
 */
package com.fenvetro.toschart.simplechart;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.simplechart.laf.SparklineLaf;
import com.fenvetro.toschart.simplechart.provider.QdSimpleDataProvider;

import java.util.function.ToDoubleBiFunction;

public class QdSparklineChart extends BaseSparkline {
    private final QdSimpleDataProvider provider;

    public QdSparklineChart(
        final SparklineLaf laf,
        final QdAgentProvider agentProvider,
        final ToDoubleBiFunction<BaseCandleRecord, RecordCursor> valueExtractor
    ) {
        // The provider is created before initChart because initChart reads its data, visible range
        // and value key.
        provider = new QdSimpleDataProvider(this, agentProvider, valueExtractor, new DoubleKey());
        initChart(laf, provider);
    }

    public void setSubscription(final RegularSubscriptionKey key) {
        // The subgraph is left as it is, since its value key does not change with the
        // subscription; only a buffer update is requested.
        provider.subscribe(key);
        needBufferUpdate();
    }

    public void closeSubscription() {
        setSubscription(RegularSubscriptionKey.emptyKey());
    }
}
