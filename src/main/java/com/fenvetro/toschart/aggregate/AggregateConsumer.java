package com.fenvetro.toschart.aggregate;

import com.fenvetro.toschart.aggregate.aggregator.RecordAggregator;

/**
 * Callback that a RecordAggregator invokes whenever it finishes an aggregate during
 * aggregateRecord.
 */
public interface AggregateConsumer {
    /**
     * Processes the completion of the current aggregate.
     * This method is called by {@link RecordAggregator} when aggregation of the current record has completed.
     *
     * @param ragg the aggregate record aggregator
     */
    void aggregateCompleted(RecordAggregator ragg);
}
