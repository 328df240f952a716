/*
 * Groups candle records by an AggregateRule and keeps every record of the current aggregate in a
 * RecordBuffer, so examineData can emit the whole group. Each cursor is loaded into lastRecord,
 * optionally passed first through an internal HLOCAggregator, and then placed by the rule. A
 * record in the window is stored. A later record reports the aggregate and starts the next window
 * with itself. An earlier record is rejected. With an internal aggregator, the buffer holds one
 * candle per internal aggregate, and the last one is rewritten in place as it grows.
 */
package com.fenvetro.toschart.aggregate.aggregator;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.aggregate.AggregateConsumer;
import com.fenvetro.toschart.aggregate.SingleRecordBuffer;
import com.fenvetro.toschart.aggregate.rule.AggregateRule;
import com.fenvetro.toschart.aggregate.rule.AggregateRule.RecordPosition;
import com.fenvetro.toschart.aggregate.rule.TimedAggregateRule;
import com.fenvetro.toschart.util.QDTool;

public class BufferedRecordAggregator extends RecordAggregator {
    private static final Logging log = Logging.getLogging(BufferedRecordAggregator.class);
    
    /**
     * Holds only the record being processed. Every path of aggregateRecord resets it before
     * returning; on the AFTER path, resetLastRecord does this.
     */
    private final SingleRecordBuffer<?> lastRecord;
    private final RecordBuffer buffer;
    private InternalAggregateConsumer internalConsumer;
    private HLOCAggregator internalAggregator;
    private boolean internalCompleted;
    
    public BufferedRecordAggregator(AggregateRule rule, HLOCAggregator internalAggregator, String symbol) {
        this(rule, internalAggregator.getSrcRecord(), symbol);
        this.internalAggregator = internalAggregator;
        internalConsumer = new InternalAggregateConsumer();
    }
    
    public BufferedRecordAggregator(AggregateRule rule, DataRecord dr, String symbol) {
        super(symbol, rule);
        if (!(dr instanceof BaseCandleRecord)) {
            throw new IllegalArgumentException("Data record should be trade history or candle record");
        }
        lastRecord = SingleRecordBuffer.create((BaseCandleRecord) dr, symbol);
        buffer = new RecordBuffer();        
    }
    
    @Override
    public boolean aggregateRecord(RecordCursor cursor, AggregateConsumer consumer) {
        // A record left over from an earlier call is treated as an illegal state, so it is logged
        // and dropped before the new one is loaded.
        if (!lastRecord.isEmpty()) {
            log.error("Illegal state of BufferedRecordAggregator" + (internalAggregator != null ? "(with internalAgg)!" : "!") ,
                new IllegalStateException("lastRecord is not empty!"));
            lastRecord.reset();
        }

        lastRecord.processData(cursor);
        
        // The internal aggregator sees the record first, and a record it rejects is dropped here
        // too. Candles it completes during this call reach buffer through
        // InternalAggregateConsumer.
        if (internalAggregator != null && !internalAggregator.aggregateRecord(cursor, internalConsumer)) {
            lastRecord.reset();
            return false;
        }
        
        AggregateRule mainAggRule = getAggregateRule();
        RecordPosition position = mainAggRule.belongsToSameAggregate(lastRecord, true);        
        
        // A later record with nothing buffered needs no completion, for example the very first
        // record. The rule jumps to that record's window, and the record counts as part of it.
        if (position == RecordPosition.AFTER && buffer.isEmpty()) {
            mainAggRule.next(lastRecord);
            position = RecordPosition.SAME;
        }        
        if (position == RecordPosition.SAME) {
            processLastData();
            lastRecord.reset();
            return true;
        } else if (position == RecordPosition.AFTER) {
            // buffer is non-empty here, because the empty case was turned into SAME above.
            if (consumer != null && hasAggregate())
                consumer.aggregateCompleted(this);            
            internalStartNext();
            return true;
        } else {
            lastRecord.reset();
            if (internalAggregator != null)
                internalAggregator.reset();
            internalCompleted = false;
            return false;
        }
    }
    
    /**
     * Adds the current result to buffer. Without an internal aggregator, it adds the raw record.
     * Otherwise it writes the internal candle as the first record, into a new slot after a
     * completed internal aggregate, or over the last slot. Example: aggregate A gives [A],
     * rewritten as A grows. When B starts, the final A is written, internalCompleted is set, and B
     * goes into a new slot, giving [A, B].
     */
    private void processLastData() {        
        if(internalAggregator == null) {
            lastRecord.retrieve(buffer);
            return;
        }
        
        if (buffer.isEmpty()) {
            internalAggregator.examineData(buffer);
            internalCompleted = false;
            return;
        }
        
        if (internalCompleted) {
            buffer.add(QDTool.allocateCursor(internalAggregator.getDestRecord(), getSymbol()));
            buffer.writeNext();
        } 

        internalAggregator.examineLastCursor(buffer.writeCurrent());
        internalCompleted = false;
    }
    
    @Override
    public boolean hasAggregate() {
        return !buffer.isEmpty();
    }

    private void internalStartNext() {
        buffer.clear();
        resetLastRecord();
    }

    @Override
    public void startNext() {
        internalStartNext();
        if (internalAggregator != null && internalAggregator.hasAggregate())
            internalAggregator.startNext();
    }
    
    private void resetLastRecord() {
        AggregateRule rule = getAggregateRule();
        if (lastRecord.isEmpty()) {
            rule.next();
            return;
        }

        // On the AFTER branch of aggregateRecord, buffer was just cleared, so this stores the
        // record as the first of the new aggregate.
        if (rule.belongsToSameAggregate(lastRecord, false) == AggregateRule.RecordPosition.AFTER)
            processLastData();
        
        long oldStartTime = rule.getStartTime();
        rule.next(lastRecord);
        // If moving to the record's window did not advance the start time, a timed rule is
        // repositioned at the old start and stepped once with next() instead.
        if (rule.getStartTime() <= oldStartTime && rule instanceof TimedAggregateRule) {
            ((TimedAggregateRule) rule).next(oldStartTime);
            rule.next();
        }
        lastRecord.reset();
    }

    @Override
    public void examineData(RecordSink sink) {
        if (!hasAggregate()) return;
        // retrieve reads from the current position, so the buffer is rewound to emit every record,
        // and the old position is put back so later writes see no change.
        long pos = buffer.getPosition();
        buffer.rewind();
        buffer.retrieve(sink);
        buffer.setPosition(pos);
    }

    @Override
    public int getRecordCount() {
        return buffer.size();
    }
    
    @Override
    public String toString() {
        return getSymbol() + " " + getRecordCount() + " " + getAggregateRule();
    }

    /**
     * Called by the internal HLOCAggregator before it clears its finished candle. It writes the
     * final values into the last slot and flags that the next write needs a new slot.
     */
    private class InternalAggregateConsumer implements AggregateConsumer {
        @Override
        public void aggregateCompleted(RecordAggregator ragg) {
            processLastData();
            internalCompleted = true;
        }        
    }
}
