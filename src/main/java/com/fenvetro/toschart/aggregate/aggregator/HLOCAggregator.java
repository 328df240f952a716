/*
 * Merges source candle records into one destination candle per AggregateRule window, keeping open,
 * high, low, close, volume, VWAP and count in currentCursor. The create factories choose
 * HLOCReplaceAggregator for identical periods, HLOCRawAggregator for tick sources, and this class
 * for other non-price periods. aggregateRecord loads a record into lastArrivedData and asks the
 * rule where it falls. It then drops the record, folds it in with processHLOC, or reports the
 * candle and starts the next window with it. prevArrivedData lets a repeated update of the same
 * record replace its earlier volume and count.
 */
package com.fenvetro.toschart.aggregate.aggregator;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.toschart.aggregate.AggregateConsumer;
import com.fenvetro.toschart.aggregate.AggregationUtils;
import com.fenvetro.toschart.aggregate.SingleRecordBuffer;
import com.fenvetro.toschart.aggregate.rule.AggregateRule;
import com.fenvetro.toschart.aggregate.rule.AggregateRule.RecordPosition;
import com.fenvetro.toschart.aggregate.rule.TimedAggregateRule;
import com.fenvetro.toschart.util.QDTool;
import com.fenvetro.util.WideDecimal;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;

public class HLOCAggregator extends RecordAggregator {
    private static final Logging log = Logging.getLogging(HLOCAggregator.class);

    private final RecordCursor currentCursor;
    private final SingleRecordBuffer<TradeHistoryRecord> lastArrivedData;
    /**
     * The last record folded in; its UID is compared with the next record's to detect an update of
     * the same record.
     */
    private final SingleRecordBuffer<TradeHistoryRecord> prevArrivedData;
    /**
     * VWAP of the candle before prevArrivedData was added, restored when that record arrives
     * again.
     */
    private double prevVwap;

    private final TradeHistoryRecord srcRecord;
    private final BaseCandleRecord dstRecord;
    /**
     * Set by the first merging adjust and never cleared in this class, so adjust merges at most
     * one cursor per instance.
     */
    private boolean adjusted;

    public static HLOCAggregator create(TradeHistoryRecord src, TradeHistoryRecord dest, String symbol) {
        return create(CandleSymbol.valueOf(symbol), src, CandleRecordUtil.getPeriodFromRecord(dest));
    }

    public static HLOCAggregator create(CandleSymbol symbol, TradeHistoryRecord srcRecord, CandlePeriod dstPeriod) {
        if(AggregationUtils.isPriceBasedType(dstPeriod.getType())) {
            throw new IllegalArgumentException("Price aggregations are not supported");
        }
        CandlePeriod srcPeriod = CandleRecordUtil.getPeriodFromRecord(srcRecord);
        if (srcPeriod.equals(dstPeriod)) {
            return new HLOCReplaceAggregator(srcRecord, symbol);
        }
        if (srcPeriod.equals(CandlePeriod.TICK)) {
            return new HLOCRawAggregator(symbol, dstPeriod);
        }

        return new HLOCAggregator(symbol, srcRecord, dstPeriod);
    }

    protected HLOCAggregator(CandleSymbol symbol, TradeHistoryRecord srcRecord, CandlePeriod dstPeriod) {
        this(symbol, srcRecord, dstPeriod, AggregationUtils.createAggregationRule(symbol, dstPeriod));
    }


    protected HLOCAggregator(CandleSymbol symbol, TradeHistoryRecord srcRecord, CandlePeriod dstPeriod, AggregateRule rule) {
        super(symbol.toString(), rule);
        this.srcRecord = srcRecord;
        dstRecord = CandleRecordUtil.getRecordByPeriod(dstPeriod != null ? dstPeriod : symbol.getPeriod());
        String symbolStr = symbol.toString();
        lastArrivedData = SingleRecordBuffer.create(srcRecord, symbolStr);
        prevArrivedData = SingleRecordBuffer.create(srcRecord, symbolStr); //to calculate aggregate volume
        currentCursor = QDTool.allocateCursor(dstRecord, symbolStr);
        resetFields();
    }

    /**
     * Folds one record into currentCursor. Forward means the record comes after what is already
     * merged, so it supplies close, implied volatility and, for trade history records, open
     * interest. Backward means it comes before, so it supplies the open. Volume, VWAP, count, high
     * and low merge the same way in both directions.
     */
    protected final void processHLOC(SingleRecordBuffer<?> lastRecordBuffer, boolean forward) {
        RecordCursor lastCursor = lastRecordBuffer.getCursor();
        BaseCandleRecord historyRecord = prevArrivedData.getRecord();
        BaseCandleRecord lastRecord = lastRecordBuffer.getRecord();
        final boolean sameRecord = !prevArrivedData.isEmpty() && prevArrivedData.getUID() == lastRecordBuffer.getUID();
        // A NaN open marks an empty candle, which takes the record's values through copyHLOC.
        if (WideDecimal.isNaN(dstRecord.getRawOpen(currentCursor))) {
            QDTool.copyHLOC(lastCursor, currentCursor);
        } else {
            if (forward) {
                dstRecord.setRawClose(currentCursor, lastRecord.getRawClose(lastCursor));
                dstRecord.setRawImpVolatility(currentCursor, lastRecord.getRawImpVolatility(lastCursor));
                if (dstRecord instanceof TradeHistoryRecord && lastRecord instanceof TradeHistoryRecord) {
                    TradeHistoryRecord tmpDst = (TradeHistoryRecord) dstRecord;
                    TradeHistoryRecord tmpLast = (TradeHistoryRecord) lastRecord;
                    tmpDst.setRawOpenInterest(currentCursor, tmpLast.getRawOpenInterest(lastCursor));
                }
            } else {
                dstRecord.setRawOpen(currentCursor, lastRecord.getRawOpen(lastCursor));
            }

            //setting volume
            double arrivedVolume = lastRecord.getVolume(lastCursor);
            if (arrivedVolume < 0) arrivedVolume = 0;
            long arrivedCount = lastRecord.getCount(lastCursor);
            double currentVolume = dstRecord.getVolume(currentCursor);
            double currentVwap = dstRecord.getVWAP(currentCursor);
            long currentCount = dstRecord.getCount(currentCursor);
            // For an update of the last record, its earlier contribution is removed first.
            // Example: the candle holds 100 after that record added 30, and the update brings 40,
            // so 100 - 30 = 70, then 70 + 40 = 110. Negative arrived volume counts as zero.
            if (sameRecord) {
                double prevVolume = historyRecord.getVolume(prevArrivedData.getCursor());
                long prevCount = historyRecord.getCount(prevArrivedData.getCursor());
                currentVolume -= prevVolume;
                currentVwap = prevVwap;
                currentCount -= prevCount;
            } else {
                // Saved so a later update of this record can restore VWAP to its value before the
                // record.
                prevVwap = currentVwap;
            }
            dstRecord.setVolume(currentCursor, currentVolume + arrivedVolume);
            dstRecord.setVWAP(currentCursor, AggregationUtils.calculateVwap(currentVolume, currentVwap, arrivedVolume, lastRecord.getVWAP(lastCursor)));
            dstRecord.setCount(currentCursor, currentCount + arrivedCount);

            //setting high
            long rawValue = lastRecord.getRawHigh(lastCursor);
            // High only grows and low only shrinks, compared as raw WideDecimal values.
            if (WideDecimal.compare(dstRecord.getRawHigh(currentCursor), rawValue) < 0)
                dstRecord.setRawHigh(currentCursor, rawValue);

            //setting low
            rawValue = lastRecord.getRawLow(lastCursor);
            if (WideDecimal.compare(dstRecord.getRawLow(currentCursor), rawValue) > 0)
                dstRecord.setRawLow(currentCursor, rawValue);
        }
    }

    private void processLastRecord(AggregateConsumer consumer) {
        if (lastArrivedData.isEmpty()) {
            lastArrivedData.reset();
            return;
        }
        customProcessLastRecord(consumer);
        prevArrivedData.processData(lastArrivedData.getCursor());
        lastArrivedData.reset();
    }

    /**
     * Hook for subclasses; the default folds the record forward and ignores the consumer.
     */
    protected void customProcessLastRecord(AggregateConsumer consumer) {
        processHLOC(lastArrivedData, true);
    }

    @Override
    public final boolean aggregateRecord(RecordCursor cursor, AggregateConsumer consumer) {
        lastArrivedData.processData(cursor);
        // A NaN price marks an invalid record, which is rejected before the rule is consulted.
        if (Double.isNaN(lastArrivedData.getPrice())) { //invalid record
            lastArrivedData.reset();
            return false;
        }
        return internalAggregateRecord(consumer);
    }

    /**
     * SAME folds the record into the candle. AFTER reports the candle and reopens the window at
     * the record. SAME_BEFORE is logged and then falls through to BEFORE, which drops the record.
     * Any other position returns true without folding the record in.
     */
    protected boolean internalAggregateRecord(AggregateConsumer consumer) {
        RecordPosition recPos = getAggregateRule().belongsToSameAggregate(lastArrivedData, true);
        long recordTime = lastArrivedData.getTime();
        switch (recPos) {
            case SAME_BEFORE:
                log.warn("Incoming record time " + recordTime + " is earlier than previous; Symbol: " + getSymbol() + ", record: " + dstRecord.getName() + ", startTime: " + getAggregateRule().getStartTime());
            case BEFORE:
                lastArrivedData.reset();
                return false;
            case AFTER:
                startNext(consumer);
                return true;
            case SAME:
                processLastRecord(consumer);
            default:
                return true;
        }
    }

    @Override
    public boolean hasAggregate() {
        // A candle exists once a record has given the open a non-NaN value.
        return !Double.isNaN(dstRecord.getOpen(currentCursor));
    }

    protected void resetFields() {
        currentCursor.clearData();
    }

    protected void startNext(AggregateConsumer consumer) {
        if(consumer != null && hasAggregate())
            consumer.aggregateCompleted(this);
        startNext();
    }

    /**
     * Clears the candle, moves the rule to the window of lastArrivedData and folds that record in,
     * so the record that closed the previous window starts the new one. If the start time did not
     * advance, a timed rule is repositioned at the old start and stepped once with next() instead.
     */
    @Override
    public final void startNext() {
        resetFields();
        AggregateRule rule = getAggregateRule();
        long oldStartTime = rule.getStartTime();
        rule.next(lastArrivedData);
        if (rule.getStartTime() <= oldStartTime && rule instanceof TimedAggregateRule) {
            ((TimedAggregateRule) rule).next(oldStartTime);
            rule.next();
        }
        processLastRecord(null);
    }

    /**
     * Clears the candle, the pending record and the rule; prevArrivedData and prevVwap keep their
     * values.
     */
    public final void reset() {
        resetFields();
        lastArrivedData.reset();
        getAggregateRule().reset();
    }

    /**
     * Appends a copy of the candle, stamped with the window's start time and the rule's sequence
     * rather than any record's own time.
     */
    @Override
    public final void examineData(RecordSink sink) {
        if (!hasAggregate()) return;
        RecordCursor cursor = QDTool.allocateCursor(dstRecord, getSymbol());
        QDTool.copyHLOC(currentCursor, cursor);
        dstRecord.setTime(cursor, getAggregateRule().getStartTime());
        dstRecord.setSequence(cursor, getAggregateRule().getSequence());
        sink.append(cursor);
    }

    /**
     * Like examineData, but it writes into an existing cursor; BufferedRecordAggregator uses it to
     * rewrite the last slot of its buffer.
     */
    public void examineLastCursor(RecordCursor target) {
        if (!hasAggregate()) return;
        QDTool.copyHLOC(currentCursor, target);
        dstRecord.setTime(target, getAggregateRule().getStartTime());
        dstRecord.setSequence(target, getAggregateRule().getSequence());
    }

    @Override
    public int getRecordCount() {
        return hasAggregate() ? 1 : 0;
    }

    /**
     * Merges an outside cursor of the destination type into the candle as an earlier record. If
     * the rule has not started (start time 0), it is first moved to the cursor's window. The check
     * runs on a copy so the real window stays put, and SAME_BEFORE counts as SAME. The result says
     * whether the cursor is in the window, even after the one merge has been used.
     */
    public final boolean adjust(RecordCursor cursor) {
        SingleRecordBuffer<?> srb = SingleRecordBuffer.create(dstRecord, lastArrivedData.getSymbol());
        srb.processData(cursor);
        if (getAggregateRule().getStartTime() == 0)
            getAggregateRule().next(srb);
        AggregateRule rule = getAggregateRule().createCopy();  //to not change startTime
        RecordPosition recordPosition = rule.belongsToSameAggregate(srb, false);
        if (recordPosition == RecordPosition.SAME_BEFORE) recordPosition = RecordPosition.SAME;
        if (recordPosition == RecordPosition.SAME && !adjusted) {
            processHLOC(srb, false);
            adjusted = true;
        }
        return recordPosition == RecordPosition.SAME;
    }

    public void replaceCurrentCursor(RecordCursor cursor) {
        currentCursor.copyFrom(cursor);
    }

    protected final SingleRecordBuffer<TradeHistoryRecord> getLastArrivedData() {
        return lastArrivedData;
    }

    public final BaseCandleRecord getDestRecord() {
        return dstRecord;
    }

    protected final RecordCursor getCurrentCursor() { return currentCursor; }

    public final TradeHistoryRecord getSrcRecord() {
        return srcRecord;
    }

    @Override
    public String toString() {
        return super.toString() +
                "; resulting [open:" + dstRecord.getOpen(currentCursor) +
                "; high:" + dstRecord.getHigh(currentCursor) +
                "; low:" + dstRecord.getLow(currentCursor) +
                "; close:" + dstRecord.getClose(currentCursor) +
                "; vol:" + dstRecord.getVolume(currentCursor) + "]";
    }

}
