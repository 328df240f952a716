/*
 * Keeps one destination candle and overwrites it with each complete candle that arrives, instead
 * of accumulating trades. internalAggregateRecord reports the held candle to the consumer when the
 * incoming time differs, then copies the time, sequence and HLOC. It advances the rule only when a
 * new start time appears, then clears the single-record buffer. customProcessLastRecord only logs
 * a warning.
 */
package com.fenvetro.toschart.aggregate.aggregator;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.toschart.aggregate.AggregateConsumer;
import com.fenvetro.toschart.aggregate.SingleRecordBuffer;
import com.fenvetro.toschart.util.QDTool;
import com.dxfeed.event.candle.CandleSymbol;

/**
 * {@link HLOCAggregator} that works in replacement mode.
 * It takes complete aggregates as an input and replaces the current one with them.
 */
public class HLOCReplaceAggregator extends HLOCAggregator {
    private static final Logging log = Logging.getLogging(HLOCReplaceAggregator.class);

    public HLOCReplaceAggregator(TradeHistoryRecord srcRecord, CandleSymbol symbol) {
        super(symbol, srcRecord, CandleRecordUtil.getPeriodFromRecord(srcRecord));
    }

    @Override
    protected void customProcessLastRecord(AggregateConsumer consumer) {
        SingleRecordBuffer<TradeHistoryRecord> lastArrivedData = getLastArrivedData();
        // The new RuntimeException is never thrown; it only puts the caller's stack trace into the
        // log.
        log.warn(String.format("Illegal call to unsupported method. Additional info: symbol=%s, srcRecord=%s, dstRecord=%s," +
                " lastArrivedData: %s", getSymbol(), getSrcRecord(), getDestRecord(), lastArrivedData.toString()),
                new RuntimeException());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean internalAggregateRecord(AggregateConsumer consumer) {
        SingleRecordBuffer<TradeHistoryRecord> lastArrivedData = getLastArrivedData();
        processHLOCReplace(lastArrivedData, consumer);

        // Updates to the same candle keep the rule's start time, so the rule advances only when a
        // new candle time arrives.
        if (getAggregateRule().getStartTime() != lastArrivedData.getTime()) {
            getAggregateRule().next(lastArrivedData);
        }
        // The buffer is cleared after use, so the same record is not replaced into the candle a
        // second time.
        lastArrivedData.reset();

        return true;
    }

    protected final void processHLOCReplace(SingleRecordBuffer<?> lastRecord, AggregateConsumer consumer) {
        long newTime = lastRecord.getTime();
        long currentTime = getDestRecord().getTime(getCurrentCursor());
        // A time of 0 means no candle is held yet, so nothing is reported. For example, a held
        // 60000 with an incoming 120000 reports the 60000 candle before overwriting it.
        if (currentTime != 0 && currentTime != newTime) {
            if (hasAggregate()) {
                consumer.aggregateCompleted(this);
            }
        }
        getDestRecord().setTime(getCurrentCursor(), newTime);
        getDestRecord().setSequence(getCurrentCursor(), lastRecord.getSequence());
        QDTool.copyHLOC(lastRecord.getCursor(), getCurrentCursor());
    }
}
