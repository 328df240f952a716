/*
 * Feeds each record to two aggregators but exposes only the primary one. The secondary sees a
 * record only after the primary has accepted it, and output, counts, hasAggregate and startNext
 * all go to the primary. Completions from both pass through CompositeAggregateConsumer, which
 * always reports the primary to the caller's consumer. As a result, a boundary found by the
 * secondary is reported as a completion of the primary.
 */
package com.fenvetro.toschart.aggregate.aggregator;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.toschart.aggregate.AggregateConsumer;

public class CompositeRecordAggregator extends RecordAggregator {
    private final RecordAggregator primaryAggregator;
    private final RecordAggregator secondaryAggregator;
    
    private final CompositeAggregateConsumer compositeConsumer;
    private boolean primaryCompleted;

    public CompositeRecordAggregator(RecordAggregator primaryAggregator, RecordAggregator secondaryAggregator) {
        super(primaryAggregator.getSymbol(), primaryAggregator.getAggregateRule());
        this.primaryAggregator = primaryAggregator;
        this.secondaryAggregator = secondaryAggregator;
        compositeConsumer = new CompositeAggregateConsumer();
    }
    
    @Override
    public boolean aggregateRecord(RecordCursor cursor, AggregateConsumer consumer) {
        // The caller's consumer is set on every call, so notifications go to the consumer of the
        // current call.
        compositeConsumer.setTargetConsumer(consumer);
        boolean recordAggregated = primaryAggregator.aggregateRecord(cursor, compositeConsumer);
        if (recordAggregated) {
            secondaryAggregator.aggregateRecord(cursor, compositeConsumer);
        }
        // Cleared after each record, so the suppression in the consumer applies only within one
        // aggregateRecord call.
        primaryCompleted = false;
        return recordAggregated;
    }

    @Override
    public void examineData(RecordSink sink) {
        primaryAggregator.examineData(sink);
    }
    
    @Override
    public int getRecordCount() {
        return primaryAggregator.getRecordCount();
    }
    
    @Override
    public boolean hasAggregate() {
        return primaryAggregator.hasAggregate();
    }
    
    @Override
    public void startNext() {
        // Only the primary is restarted; the secondary keeps its own state.
        primaryAggregator.startNext();
    }

    private class CompositeAggregateConsumer implements AggregateConsumer {
        private AggregateConsumer targetConsumer;
        
        @Override
        public void aggregateCompleted(RecordAggregator ragg) {
            // A secondary completion is dropped if the primary already reported one during this
            // call, so one boundary is not reported twice. Otherwise it is forwarded as a
            // completion of the primary.
            if (ragg == primaryAggregator)
                primaryCompleted = true;
            if (ragg != primaryAggregator && primaryCompleted)
                return;
                
            targetConsumer.aggregateCompleted(primaryAggregator);
        }

        public void setTargetConsumer(AggregateConsumer targetConsumer) {
            this.targetConsumer = targetConsumer;
        }
    }
}
