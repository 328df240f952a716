package com.fenvetro.toschart.aggregate;

import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.toschart.aggregate.aggregator.RecordAggregator;

/**
 * {@code AggregateConsumerImpl} provides the simple implementation for a record consumer
 * that is passed into {@link RecordAggregator#aggregateRecord}.
 * this class helps avoid creation of an anonymous class for this purpose.
 */
public class AggregateConsumerImpl implements AggregateConsumer {
    /**
     * Null means completed aggregates are dropped; the no-arg constructor leaves it null until
     * setBuffer is called.
     */
    private RecordSink output;

    public AggregateConsumerImpl() {
    }

    public AggregateConsumerImpl(RecordSink output) {
        this.output = output;
    }

    /**
     * Returns reference to this consumer.
     * @param out the output buffer
     * @return reference to this consumer
     */
    public AggregateConsumer setBuffer(RecordSink out) {
        this.output = out;
        return this;
    }

    @Override
    public void aggregateCompleted(RecordAggregator ragg) {
        // Without an output buffer the completed aggregate is discarded rather than examined.
        if (output != null) {
            ragg.examineData(output);
        }
    }

    public RecordSink getBuffer() {
        return output;
    }
}
