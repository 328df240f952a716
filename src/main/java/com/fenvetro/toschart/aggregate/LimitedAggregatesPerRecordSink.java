package com.fenvetro.toschart.aggregate;

import com.fenvetro.qd.ng.AbstractRecordSink;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.toschart.aggregate.aggregator.RecordAggregator;

/**
 * Processes an incoming record and aggregates it, passing at most a limited number of aggregates per record to the target.
 */
public class LimitedAggregatesPerRecordSink extends AbstractRecordSink implements AggregateConsumer {
    private final int limit;
    private RecordAggregator aggregator;
    private RecordSink target;

    /**
     * Reset on each append; counts every aggregate completed for that record, including those past
     * the limit.
     */
    private int aggregatesProducedByLastRecord;

    public LimitedAggregatesPerRecordSink(int limit) {
        this.limit = limit;
    }

    /**
     * Sets aggregator instance for this sink.
     * @param aggregator instance to set
     */
    public LimitedAggregatesPerRecordSink setAggregator(RecordAggregator aggregator) {
        this.aggregator = aggregator;
        return this;
    }

    /**
     * Sets target buffer for aggregates.
     *
     * @param target buffer
     */
    public LimitedAggregatesPerRecordSink setTarget(RecordSink target) {
        this.target = target;
        return this;
    }

    @Override
    public void append(RecordCursor cursor) {
        // The limit applies per incoming record, not across the stream; with limit 0 nothing is
        // aggregated at all.
        aggregatesProducedByLastRecord = 0;
        if (hasCapacity())
            aggregator.aggregateRecord(cursor, this);
    }

    @Override
    public void aggregateCompleted(RecordAggregator aggregator) {
        // Aggregates beyond the limit are counted but not forwarded; limit 2 with 5 completions
        // forwards only the first 2.
        if (hasCapacity())
            aggregator.examineData(target);
        aggregatesProducedByLastRecord++;
    }

    @Override
    public boolean hasCapacity() {
        return aggregatesProducedByLastRecord < limit;
    }

    /**
     * The in-progress aggregate is forwarded whatever the limit.
     */
    public void pushUnfinishedAggregate() {
        if (aggregator.hasAggregate()) {
            aggregator.examineData(target);
        }
    }
}
