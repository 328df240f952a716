/*
 * Feeds each appended record into the aggregator, with this sink as the consumer, and writes each
 * completed aggregate to the target. After the last record, call pushUnfinishedAggregate to flush
 * the partial aggregate. getCount reports what the target has counted.
 */
package com.fenvetro.toschart.aggregate;

import com.fenvetro.qd.ng.AbstractRecordSink;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.toschart.aggregate.aggregator.RecordAggregator;
import com.fenvetro.toschart.common.filters.CountableRecordSink;
import com.fenvetro.toschart.common.filters.SimpleCountableRecordSink;

public class AggregationSink extends AbstractRecordSink implements CountableRecordSink, AggregateConsumer {
    private final CountableRecordSink target;
    private final RecordAggregator hlocAggregator;

    public AggregationSink(RecordSink target, RecordAggregator hlocAggregator) {
        // Wraps a plain sink in a counting sink so that getCount always has a count to delegate
        // to.
        this.target = target instanceof CountableRecordSink ? (CountableRecordSink) target :
                new SimpleCountableRecordSink(target);
        this.hlocAggregator = hlocAggregator;
    }

    @Override
    public void append(RecordCursor cursor) {
        hlocAggregator.aggregateRecord(cursor, this);
    }

    @Override
    public void aggregateCompleted(RecordAggregator ragg) {
        ragg.examineData(target);
    }

    public void pushUnfinishedAggregate() {
        if (hlocAggregator.hasAggregate()) hlocAggregator.examineData(target);
    }

    @Override
    public int getCount() {
        return target.getCount();
    }
}
