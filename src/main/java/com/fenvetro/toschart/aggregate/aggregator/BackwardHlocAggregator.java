/*
 * Buffers records whose backward windows are checked with the rule's isSameAggregateBackwards and
 * builds their candles with a wrapped HLOCAggregator. aggregateRecord only stores each record in
 * srcBuf. When a record falls outside the current window, it reports the finished window and steps
 * the rule back with prev. examineData replays srcBuf in reverse order through the HLOC aggregator
 * and then emits the result reversed again, so the output keeps arrival order.
 */
package com.fenvetro.toschart.aggregate.aggregator;

import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.toschart.aggregate.AggregateConsumer;
import com.fenvetro.toschart.util.QDTool;

public class BackwardHlocAggregator extends RecordAggregator {
    private final HLOCAggregator hlocAggregator;

    private final RecordBuffer srcBuf = RecordBuffer.getInstance();
    /**
     * Receives each candle the wrapped aggregator completes during replay and appends it to
     * currentBuf, where the final open candle joins it later.
     */
    private final AggregateConsumer consumer = new AggregateConsumer() {
        @Override
        public void aggregateCompleted(RecordAggregator ragg) {
            ragg.examineData(currentBuf);
        }
    };
    private final RecordBuffer currentBuf = RecordBuffer.getInstance();
    /**
     * Time of the latest record, read with the HLOC destination record's layout; startNext steps
     * the rule back from it.
     */
    private long lastTime;

    public BackwardHlocAggregator(HLOCAggregator hlocAggregator) {
        super(hlocAggregator.getSymbol(), hlocAggregator.getAggregateRule());
        this.hlocAggregator = hlocAggregator;
    }

    @Override
    public boolean aggregateRecord(RecordCursor cursor, AggregateConsumer consumer) {
        lastTime = getTime(cursor);
        if (!getAggregateRule().isSameAggregateBackwards(lastTime)) { //if not same -- startNext
            if (consumer != null)
                consumer.aggregateCompleted(this);
            startNext();
        }
        srcBuf.add(cursor);
        return true;
    }

    @Override
    public boolean hasAggregate() {
        return !srcBuf.isEmpty();
    }

    @Override
    public void startNext() {
        reset();
        getAggregateRule().prev(lastTime);
    }

    @Override
    public void examineData(RecordSink sink) {
        if (hasAggregate()) {
            aggregate();
            // currentBuf is built in replay order, so it is reversed back before being copied to
            // the sink.
            RecordBuffer reversedBuf = currentBuf.size() > 1 ? QDTool.reverse(currentBuf) : currentBuf;
            reversedBuf.retrieve(sink);
        }
    }

    @Override
    public int getRecordCount() {
        // Stays zero until examineData has filled currentBuf.
        return currentBuf.size();
    }

    private long getTime(RecordCursor cur) {
        return hlocAggregator.getDestRecord().getTime(cur);
    }

    private void aggregate() {
        RecordCursor cur;
        RecordBuffer reversedBuf = srcBuf.size() > 1 ? QDTool.reverse(srcBuf) : srcBuf;
        while ((cur = reversedBuf.next()) != null) {
            hlocAggregator.aggregateRecord(cur, consumer);
        }
        // Appends the candle still in progress after the completed ones already in currentBuf.
        hlocAggregator.examineData(currentBuf);
    }

    private void reset() {
        currentBuf.clear();
        srcBuf.clear();
        hlocAggregator.reset();
    }
}
