/*
 * Builds price-based HLOC candles from trade-history records. A PriceAggregateRule decides where
 * each aggregate ends and supplies its high, low, open and close, which are copied into the
 * destination cursor. The first record goes through customProcessLastRecord and starts an
 * aggregate. Later records go through startNext, which keeps finishing and starting aggregates
 * while the rule places the record after the current one, then adds the record to the aggregate
 * left open. Count and volume grow only for real arrived data. Completed aggregates are reported
 * only while a RecordSink consumer has capacity.
 */
package com.fenvetro.toschart.aggregate.aggregator;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.aggregate.AggregateConsumer;
import com.fenvetro.toschart.aggregate.RecordData;
import com.fenvetro.toschart.aggregate.rule.AggregateRule;
import com.fenvetro.toschart.aggregate.rule.PriceAggregateRule;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;

/**
 * Aggregator for aggregation by price (see {@link PriceAggregateRule}).
 * The rule decides where an aggregate ends; this aggregator copies the rule's prices
 * into the destination record and accumulates count and volume.
 */
public class HLOCPriceAggregator extends HLOCAggregator {
    /**
     * A null consumer, or one that is not a RecordSink, counts as having room; only a RecordSink
     * is asked.
     */
    private static boolean doesConsumerHaveCapacity(AggregateConsumer c) {
        if (null == c) {
            return true;
        }

        if (!(c instanceof RecordSink)) {
            return true;
        } else {
            return ((RecordSink) c).hasCapacity();
        }
    }

    /**
     * True when the base symbol is an indicator or spread symbol according to SymbolUtil.
     */
    private final boolean specialSymbol;
    private final PriceAggregateRule rule;
    /**
     * Set once an aggregate exists, either started here or restored through replaceCurrentCursor,
     * so later records extend it instead of restarting it.
     */
    private boolean initialized;
    /**
     * Set by finishAggregate and cleared by startAggregate; hasAggregate reports only this when
     * the rule forbids unfinished aggregates.
     */
    private boolean aggregateFinished;
    private long lastTimePoint;

    public HLOCPriceAggregator(CandleSymbol symbol, CandlePeriod dstPeriod, PriceAggregateRule rule) {
        super(symbol, TradeHistoryRecord.getInstance(), dstPeriod, rule);
        this.rule = rule;
        final String baseSymbol = symbol.getBaseSymbol();
        specialSymbol = SymbolUtil.isIndicatorSymbol(baseSymbol) || SymbolUtil.isSpreadSymbol(baseSymbol);
    }

    @SuppressWarnings("unused")
    public long getLastTimePoint() {
        return lastTimePoint;
    }

    @Override
    protected void customProcessLastRecord(final AggregateConsumer consumer) {
        // Passing true skips the rule calls, so the rule must already have seen this record; only
        // the destination prices, count and volume are refreshed.
        if (initialized) {
            updateAggregate(getLastArrivedData(), true);
        } else {
            startAggregate(getLastArrivedData(), true, true);
            initialized = true;
        }
        lastTimePoint = getLastArrivedData().getCursor().getTime();
    }

    @Override
    protected void startNext(AggregateConsumer consumer) {
        // One arrived record can close more than one aggregate, so each pass closes one and starts
        // the next from the edge record that the rule returns.
        while (rule.belongsToSameAggregate(getLastArrivedData(), false) == AggregateRule.RecordPosition.AFTER) {
            // Returning here skips adding the arrived record and leaves lastTimePoint unchanged.
            if (!doesConsumerHaveCapacity(consumer)) {
                // the consumer can't take a completed aggregate now, so the next one can't be started
                return;
            }

            RecordData edgeRecordData = finishAggregate(getLastArrivedData());
            // A completed aggregate is not reported when there is no consumer, or when
            // hasAggregate says it is not ready.
            if (consumer != null && hasAggregate()) {
                consumer.aggregateCompleted(this);
            }
            // The edge start is not real data, so the new aggregate begins with count and volume
            // at zero.
            startAggregate(edgeRecordData, false, false);
        }
        // The record now lies inside the open aggregate: the rule processes it, and it adds one to
        // the count plus its volume.
        updateAggregate(getLastArrivedData(), false);
        lastTimePoint = getLastArrivedData().getCursor().getTime();
    }

    @Override
    protected void resetFields() {
        super.resetFields();
        initialized = false;
        aggregateFinished = false;
        lastTimePoint = 0;
    }

    @Override
    public boolean hasAggregate() {
        if (rule.isUnfinishedAggregateAllowed()) {
            return super.hasAggregate();
        } else {
            return aggregateFinished;
        }
    }

    @Override
    public void replaceCurrentCursor(RecordCursor candle) {
        super.replaceCurrentCursor(candle);
        initialized = true;
    }

    private void startAggregate(RecordData currentStart, boolean ruleUpToDate, boolean realData) {
        aggregateFinished = false;

        RecordCursor destCursor = getCurrentCursor();
        BaseCandleRecord destRecord = getDestRecord();

        // Both are zeroed before updateDstRecord, which adds the arrived record back only when
        // realData is true.
        destRecord.setCount(destCursor, 0);
        destRecord.setVolume(destCursor, 0);

        if (!ruleUpToDate) {
            rule.next(currentStart);
        }
        updateDstRecord(realData);
    }

    private void updateAggregate(RecordData data, boolean ruleUpToDate) {
        if (!ruleUpToDate) {
            rule.processRecord(data);
        }
        updateDstRecord(true);
    }

    private RecordData finishAggregate(RecordData arrivedRecord) {
        final RecordData nextStart = rule.finish(arrivedRecord);
        // The arriving record is not counted in the aggregate it closes; it is counted in the
        // aggregate it finally lands in.
        updateDstRecord(false);
        aggregateFinished = true;
        return nextStart;
    }

    private void updateDstRecord(boolean realData) {
        RecordCursor destCursor = getCurrentCursor();
        BaseCandleRecord destRecord = getDestRecord();
        destRecord.setHigh(destCursor, rule.getHigh());
        destRecord.setLow(destCursor, rule.getLow());
        destRecord.setOpen(destCursor, rule.getOpen());
        destRecord.setClose(destCursor, rule.getClose());

        // For example, count 3 and volume 150 with an arrived volume of 20 become count 4 and
        // volume 170.
        if (realData) {
            long currCount = destRecord.getCount(destCursor);
            destRecord.setCount(destCursor, currCount + 1);
            incrementVolume(destRecord, destCursor,
                    getLastArrivedData().getRecord(),
                    getLastArrivedData().getCursor());
        }
    }

    private static void incrementVolume(BaseCandleRecord destRecord, RecordCursor destCursor,
                                        TradeHistoryRecord arrivedRecord, RecordCursor arrivedCursor) {
        double destVolume = destRecord.getVolume(destCursor);
        double arrivedVolume = arrivedRecord.getVolume(arrivedCursor);
        destRecord.setVolume(destCursor, destVolume + arrivedVolume);
    }

    @Override
    public String toString() {
        return "HLOCPriceAggregator{" +
                super.toString() +
                ", specialSymbol=" + specialSymbol +
                ", initialized=" + initialized +
                ", aggregateFinished=" + aggregateFinished +
                '}';
    }
}
