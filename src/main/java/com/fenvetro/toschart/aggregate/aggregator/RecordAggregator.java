package com.fenvetro.toschart.aggregate.aggregator;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.toschart.aggregate.AggregateConsumer;
import com.fenvetro.toschart.aggregate.rule.AggregateRule;

/**
 * Base class for aggregating records into HLOC-like records.
 * It represents a data aggregate for one symbol, built according to an {@link AggregateRule}
 * from {@link RecordCursor}s passed to {@link #aggregateRecord(RecordCursor, AggregateConsumer)}.
 */
public abstract class RecordAggregator {

    private final String symbol;
    private final AggregateRule aggRule;

    protected RecordAggregator(String symbol, AggregateRule rule) {
        // A null symbol is rejected. The rule is not checked and may be null.
        if (symbol == null) {
            throw new IllegalArgumentException("Symbol can't be null");
        }
        this.symbol = symbol;
        this.aggRule = rule;
    }

    /**
     * @return aggregated symbol
     */
    public final String getSymbol() {
        return symbol;
    }

    /**
     * @return aggregation rules
     */
    public final AggregateRule getAggregateRule() {
        return aggRule;
    }

    /**
     * Aggregates a record injected in a buffer.
     *
     * @param buf      buffer with data to aggregate
     * @param consumer component responsible for handling completed aggregates
     * @return aggregation result
     */
    public abstract boolean aggregateRecord(RecordCursor buf, AggregateConsumer consumer);

    /**
     * @return {@code true} if the current aggregate is ready, {@code false} otherwise
     */
    public abstract boolean hasAggregate();

    /**
     * Starts the next aggregate.
     */
    public abstract void startNext();

    /**
     * Injects calculated aggregate data in a sink
     *
     * @param sink target sink
     */
    public abstract void examineData(RecordSink sink);

    /**
     * @return count of aggregated records
     */
    public abstract int getRecordCount();

    @Override
    public String toString() {
        // The output includes the rule's own string form.
        return getClass().getSimpleName() + " " + getSymbol() + " " + aggRule;
    }
}
