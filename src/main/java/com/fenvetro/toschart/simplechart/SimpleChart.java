/*
 * Concrete simple chart backed by QD candle data. The public constructors default to the close
 * price, plain formatting and an identity wrapper, and every path ends in the package-private
 * constructor. That constructor builds a provider whose value series is passed through
 * wrapperBuilder before binding, then calls initChart with no additional mixins.
 */
package com.fenvetro.toschart.simplechart;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.DoubleSeq;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.simplechart.laf.SimpleChartLaf;
import com.fenvetro.toschart.simplechart.provider.QdSimpleDataProvider;

import java.util.Collections;
import java.util.function.Function;
import java.util.function.ToDoubleBiFunction;

public class SimpleChart extends AbstractSimpleChart<SimpleChartLaf> {

    public SimpleChart(final SimpleChartLaf laf, final QdAgentProvider agentProvider) {
        this(laf, agentProvider, BaseCandleRecord::getClose);
    }

    public SimpleChart(
        final SimpleChartLaf laf,
        final QdAgentProvider agentProvider,
        final ToDoubleBiFunction<BaseCandleRecord, RecordCursor> valueExtractor
    ) {
        this(laf, agentProvider, valueExtractor, Formatters.plain(), Function.identity());
    }

    /**
     * Package-private so that callers in this package can supply another formatter, such as
     * Formatters.percentage(), together with a matching series transform.
     */
    SimpleChart(
        final SimpleChartLaf laf,
        final QdAgentProvider agentProvider,
        final ToDoubleBiFunction<BaseCandleRecord, RecordCursor> valueExtractor,
        final ChartFormatter formatter,
        final Function<DoubleSeq, DoubleSeq> wrapperBuilder
    ) {
        // The wrapped values, not the raw ones, are bound to the value key, so the plot and the
        // axis show the transformed series.
        QdSimpleDataProvider provider = new QdSimpleDataProvider(this, agentProvider, valueExtractor, new DoubleKey()) {
            @Override
            protected void bindBaseData(final DataStorageAgent mainAgent) {
                // values is the provider's raw series; wrapperBuilder receives it each time
                // bindBaseData runs.
                mainAgent.bind(getValueKey(), wrapperBuilder.apply(values));
            }
        };
        initChart(laf, formatter, provider, Collections.emptyList());
    }
}
