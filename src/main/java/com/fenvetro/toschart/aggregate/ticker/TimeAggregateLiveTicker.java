/*
 * The presence of the tick buffer marks that no history has been processed yet. The first history
 * call adjusts the aggregator to the first record of the reversed history and skips buffered ticks
 * until one falls after the current aggregate. It then replays the remaining ticks and discards
 * the buffer, and later ticks go straight to the aggregator under the lock.
 */
package com.fenvetro.toschart.aggregate.ticker;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.toschart.aggregate.AggregateConsumerImpl;
import com.fenvetro.toschart.aggregate.AggregationUtils;
import com.fenvetro.toschart.aggregate.RecordData;
import com.fenvetro.toschart.aggregate.SingleRecordBuffer;
import com.fenvetro.toschart.aggregate.aggregator.HLOCAggregator;
import com.fenvetro.toschart.aggregate.rule.AggregateRule;
import com.fenvetro.toschart.common.filters.CountableRecordSink;
import com.fenvetro.toschart.common.filters.SimpleCountableRecordSink;
import com.fenvetro.toschart.util.QDTool;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * Live ticker for time based aggregates: incoming ticks are buffered until historical data arrives,
 * then they are aggregated on top of the last historical aggregate and sent in reversed time sequence.
 */
public class TimeAggregateLiveTicker extends Ticker {

    private static final TradeHistoryRecord TRADE_HISTORY_RECORD = TradeHistoryRecord.getInstance();

    private static final Logging log = Logging.getLogging(TimeAggregateLiveTicker.class);
    private final Object lock = new Object();
    private final HLOCAggregator liveAggregator;
    private RecordBuffer buffer = new RecordBuffer();
    private final AggregateConsumerImpl liveConsumer = new AggregateConsumerImpl();

    static {
        // Debug logging for this class is off from class load.
        log.configureDebugEnabled(false);
    }


    TimeAggregateLiveTicker(TickerFactory factory, String record_name, CandleSymbol symbol) {
        super(factory, record_name, symbol);
        // A null aggregator makes construction fail, so liveAggregator is never null afterwards.
        liveAggregator = AggregationUtils.
            createRecordAggregator(symbol, TRADE_HISTORY_RECORD, record_name);
        if (liveAggregator == null)
            throw new IllegalStateException(
                "Failed to create appropriate aggregator for: " + symbol + "/" + record_name);
    }


    @Override
    public void processHistoricData(RecordBuffer input, HLOCAggregator lastAggregator, RecordBuffer outBuffer) {
        consumedHistoricalRecordCounter += input.size();
        if (log.debugEnabled())
            log.debug("Processing " + input.size() + " historical");
        // Empty history still ends buffering: all buffered ticks are aggregated without adjusting
        // the aggregator.
        if (input.isEmpty()) {
            log.info("Historical buffer is empty, nothing to process");
            mergeHistoryAndBufferedTicks(null, outBuffer);
            return;
        }
        // reversed time sequence processing
        final RecordBuffer reversed = QDTool.reverse(input);
        // This first reversed record is the one the aggregator is adjusted to before the buffer is
        // replayed.
        RecordCursor lastHistoryRecordCursor = RecordCursor.allocate(reversed.current());
        // Replayed bars are written before the history, so outBuffer receives them first.
        mergeHistoryAndBufferedTicks(lastHistoryRecordCursor, outBuffer);

        final CountableRecordSink out = new SimpleCountableRecordSink(outBuffer);
        reversed.retrieve(out);
        log.info("Processed " + out.getCount() + " historical, liveAggregator=" + liveAggregator);
    }


    @Override
    public void processTick(RecordCursor cursor, RecordBuffer output) {
        consumedLiveRecordCounter++;
        synchronized (lock) {
            if (historyWasNeverProcessed()) {
                // history was not yet processed - perform lazy push of the data
                buffer.add(cursor.getRecord(),cursor.getCipher(), cursor.getSymbol()).copyFrom(cursor);
            } else {
                liveAggregator.aggregateRecord(cursor, liveConsumer.setBuffer(output));
                liveAggregator.examineData(output);
            }
        }
    }

    /**
     * move position of records buffer forward, till predicate returns true.
     * @param predicate condition, which stops advancing record position
     */
    private void moveBufferForwardUntil(Predicate<RecordData> predicate) {
        // Does nothing once buffering has ended.
        if (buffer == null) return;
        // Each buffered cursor is loaded into a one-record buffer so the predicate can read it as
        // RecordData.
        SingleRecordBuffer<TradeHistoryRecord> singleRecordBuffer = SingleRecordBuffer.create(liveAggregator.getSrcRecord(),
            liveAggregator.getSymbol());
        // Scanning always starts at the first buffered tick. On a match that tick stays current
        // and replay starts with it; with no match the buffer is exhausted and nothing is
        // replayed.
        buffer.rewind();
        RecordCursor current;
        while ((current = buffer.current()) != null) {
            singleRecordBuffer.processData(current);
            if (predicate.test(singleRecordBuffer)) {
                break;
            }
            buffer.next();
        }

    }

    /**
     * Check if provided record fits next aggregate beginning, but not current.
     *
     */
    private boolean recordBelongsToNextAggregate(RecordData record) {
        AggregateRule rule = liveAggregator.getAggregateRule();
        // Only the AFTER position counts, so ticks within or before the adjusted aggregate are
        // skipped.
        return rule.belongsToSameAggregate(record, false) == AggregateRule.RecordPosition.AFTER;
    }


    private void mergeHistoryAndBufferedTicks(@Nullable RecordCursor lastHistoryRecordCursor, RecordBuffer outBuffer) {
        // Switching from buffering to live happens under the lock, so a concurrent tick is either
        // buffered before the replay or aggregated after it.
        synchronized (lock) {
            if (lastHistoryRecordCursor != null) {
                liveAggregator.adjust(lastHistoryRecordCursor);
                moveBufferForwardUntil(this::recordBelongsToNextAggregate);
            }
            aggregateBufferedTicks(outBuffer);
            // Buffering ends for good; later history calls only adjust the aggregator and replay
            // nothing.
            buffer = null; // discard buffer
        }
    }


    private void aggregateBufferedTicks(RecordBuffer outBuffer) {
        if (buffer == null || !buffer.hasNext()) {
            return;
        }
        // temporal RecordBuffer used for collecting aggregates in reversed order
        RecordBuffer aggResultBuf = new RecordBuffer(outBuffer.getMode());
        RecordCursor record;
        while (buffer.hasNext()) {
            record = buffer.next();
            liveAggregator.aggregateRecord(record, liveConsumer.setBuffer(aggResultBuf));
        }
        // examineData runs once over all replayed bars before they are reversed into outBuffer.
        liveAggregator.examineData(aggResultBuf);
        outBuffer.process(QDTool.reverse(aggResultBuf));
    }

    private boolean historyWasNeverProcessed() {
        return buffer != null;
    }
}
