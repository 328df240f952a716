/*
 * Aggregates live trade ticks on top of the historical aggregator. Until the first history
 * arrives, each tick is copied into a buffer. The first processHistoricData call skips buffered
 * ticks whose time sequence is not past the rule's last time point, aggregates and emits the rest,
 * makes that aggregator the live one and drops the buffer. History bars follow reversed, and the
 * instance monitor guards the buffer and the live aggregator.
 */
package com.fenvetro.toschart.aggregate.ticker;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.toschart.aggregate.AggregateConsumerImpl;
import com.fenvetro.toschart.aggregate.aggregator.HLOCAggregator;
import com.fenvetro.toschart.aggregate.rule.TickAggregateRuleWithRollover;
import com.fenvetro.toschart.util.ChartingTimeSequenceUtils;
import com.fenvetro.toschart.util.QDTool;
import com.dxfeed.event.candle.CandleSymbol;

public class TickAggregateLiveTicker extends Ticker {

    private static final Logging log = Logging.getLogging(TickAggregateLiveTicker.class);

    private RecordBuffer buffer = new RecordBuffer();
    private final AggregateConsumerImpl consumer = new AggregateConsumerImpl();

    private HLOCAggregator live;

    protected TickAggregateLiveTicker(TickerFactory factory, String record_name, CandleSymbol symbol) {
        super(factory, record_name, symbol);
    }

    @Override
    public void processHistoricData(RecordBuffer input, HLOCAggregator lastAggregator, RecordBuffer outBuffer) {
        if (lastAggregator == null)
            throw new IllegalArgumentException("lastAggregator can't be null");
        consumedHistoricalRecordCounter += input.size();
        // If the aggregator still holds an aggregate, the last input bar is held back; for
        // example, 5 input bars send 4.
        int numberOfUncompletedBars = lastAggregator.hasAggregate() ? 1 : 0;

        synchronized (this) {
            // Only the first history call replays the buffer; later calls just send history.
            if (live == null) {
                int cnt = 0;
                int skippedCnt = 0;
                long position = buffer.getPosition();
                RecordCursor cur;
                TickAggregateRuleWithRollover rule = (TickAggregateRuleWithRollover) lastAggregator.getAggregateRule();
                while ((cur = buffer.next()) != null) {
                    if (ChartingTimeSequenceUtils.getTimeSequenceFromRecord(TradeHistoryRecord.getInstance(), cur) > rule.getLastTimePoint())
                        break;
                    // The position is saved only after a tick is judged old, so resetting to it
                    // puts the first newer tick back in front. With rule time 100 and ticks at 90,
                    // 100 and 105, two are skipped and replay starts at 105.
                    position = buffer.getPosition();
                    skippedCnt++;
                }
                log.info("Skipped live data " +  skippedCnt + " TradeHistoryRecords");
                buffer.setPosition(position);

                RecordBuffer resultHolder = RecordBuffer.getInstance();
                while ((cur = buffer.next()) != null) {
                    lastAggregator.aggregateRecord(cur, consumer.setBuffer(resultHolder));
                    cnt++;
                }
                log.info("Aggregated live data " +  cnt + " TradeHistoryRecords");
                lastAggregator.examineData(resultHolder);

                outBuffer.processData(resultHolder);
                log.info(resultHolder.size() + " live " + getSymbol() + "/" + getRecordName() + " were sent");
                resultHolder.release();
                live = lastAggregator;
                // With live set and buffer null, processTick now aggregates straight into its
                // output.
                buffer = null;
            }
        }

        int numberOfBarsToSend = input.size() - numberOfUncompletedBars;
        if (numberOfBarsToSend > 0) {
            QDTool.retrieveReversed(input, outBuffer, 0, numberOfBarsToSend);
            log.info(numberOfBarsToSend + " historical " + getSymbol() + "/" + getRecordName() + " were sent");
        }
    }

    @Override
    public void processTick(RecordCursor cursor, RecordBuffer output) {
        consumedLiveRecordCounter++;
        synchronized (this) {
            if (live == null) {
                assert buffer != null;
                buffer.add(cursor.getRecord(), cursor.getCipher(), cursor.getSymbol()).copyFrom(cursor);
            } else {
                live.aggregateRecord(cursor, consumer.setBuffer(output));
                live.examineData(output);
            }
        }
    }
}
