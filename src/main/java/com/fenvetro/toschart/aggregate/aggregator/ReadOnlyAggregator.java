package com.fenvetro.toschart.aggregate.aggregator;

import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.toschart.aggregate.AggregateConsumer;
import com.fenvetro.toschart.aggregate.rule.AggregateRule;
import com.fenvetro.toschart.aggregate.rule.TimedAggregateRule;

import java.util.Objects;

/**
 * Aggregator holding a fixed copy of aggregate data; it can't aggregate further records.
 */
public class ReadOnlyAggregator extends RecordAggregator {

    private final RecordBuffer buffer;

    /**
     * @param symbol symbol that will be associated with the aggregator
     * @param buffer data in the specified format according to the specified {@code rule}
     * @param rule   rule used as an internal structure
     */
    public ReadOnlyAggregator(String symbol, RecordBuffer buffer, TimedAggregateRule rule) {
        super(symbol, rule);
        // The given buffer must be non-empty; this is checked only with assertions enabled.
        assert !buffer.isEmpty();
        // Records are copied into a buffer owned by this aggregator.
        this.buffer = new RecordBuffer();
        this.buffer.process(buffer.newSource());
        assert !this.buffer.isEmpty();
    }

    /**
     * @param symbol symbol that will be associated with the aggregator
     * @param cursor candle data in the specified format according to the specified {@code rule}
     * @param rule   rule used as an internal structure
     */
    public ReadOnlyAggregator(String symbol, RecordCursor cursor, TimedAggregateRule rule) {
        super(symbol, rule);
        // The cursor must carry the same symbol that the aggregator is created for.
        assert Objects.equals(symbol, cursor.getDecodedSymbol());
        this.buffer = new RecordBuffer();
        this.buffer.add(cursor);
        assert !this.buffer.isEmpty();
    }

    /**
     * Creates a detached copy of the given aggregator's data and rule.
     *
     * @param copySource a given aggregator
     */
    public ReadOnlyAggregator(RecordAggregator copySource) {
        // The rule is copied with createCopy, so the read-only copy does not share rule state with
        // its source.
        super(copySource.getSymbol(), copySource.getAggregateRule().createCopy());
        buffer = new RecordBuffer();
        // Data is copied only when the source has an aggregate. Otherwise the buffer stays empty
        // and the assertion below fails when enabled.
        if (copySource.hasAggregate()) {
            copySource.examineData(buffer);
        }
        assert !buffer.isEmpty();
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public boolean aggregateRecord(RecordCursor buf, AggregateConsumer consumer) {
        // Always throws, since this aggregator cannot take new records.
        throw new UnsupportedOperationException("Method not implemented");
    }

    @Override
    public boolean hasAggregate() {
        // True whenever the buffer holds at least one record.
        boolean isHasAggregate = !buffer.isEmpty();
        if (!isHasAggregate)
            return false;
        else
            return true;
    }

    @Override
    public void startNext() {
        // Always throws, since no further aggregate can be started.
        throw new UnsupportedOperationException("Method not implemented");
    }

    @Override
    public void examineData(RecordSink sink) {
        // Each call retrieves from a new source, so repeated calls deliver all records from the
        // start.
        buffer.newSource().retrieve(sink);
    }

    @Override
    public int getRecordCount() {
        return buffer.size();
    }

    /**
     * @return aggregate open time
     */
    public long getOpenTime() {
        // Times come from the rule, not from the buffered records.
        return getTimeRule().getStartTime();
    }

    /**
     * @return aggregate close time
     */
    public long getCloseTime() {
        return getTimeRule().getRightEdge();
    }

    private TimedAggregateRule getTimeRule() {
        final AggregateRule aggregateRule = getAggregateRule();
        // The copy constructor accepts any rule, so a non-timed rule fails here with a
        // ClassCastException.
        assert aggregateRule instanceof TimedAggregateRule;
        return (TimedAggregateRule) aggregateRule;
    }
}
