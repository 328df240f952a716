/*
 * Base ticker that binds a symbol to a record and passes history through in reverse order. It
 * counts consumed historical and live records for toString. Subclasses override the processing
 * hooks to aggregate live data, and close notifies the creating factory.
 */
package com.fenvetro.toschart.aggregate.ticker;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.toschart.aggregate.aggregator.HLOCAggregator;
import com.fenvetro.toschart.util.QDTool;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.Date;

public class Ticker {
    private final TickerFactory factory;
    private final String recordName;
    private final CandleSymbol symbol;
    private final CandlePeriod dstPeriod;
    private final DataRecord dataRecord;
    /**
     * Stays -1 until onSubscription stores a time.
     */
    private long subscriptionTime = -1;
    /**
     * Subclasses update these counters without synchronization; toString labels them approximate.
     */
    protected int consumedHistoricalRecordCounter;
    protected int consumedLiveRecordCounter;

    public Ticker(TickerFactory factory, String recordName, CandleSymbol symbol) {
        this.factory = factory;
        this.recordName = recordName;
        this.symbol = symbol;
        dataRecord = QDTool.findRecord(recordName);
        // A trade history record supplies its own period; any other record takes the symbol's
        // period.
        dstPeriod = dataRecord instanceof TradeHistoryRecord ?
            CandleRecordUtil.getPeriodFromRecord((TradeHistoryRecord) dataRecord) : symbol.getPeriod();
    }

    public final String getRecordName() {
        return recordName;
    }

    public final DataRecord getRecord() {
        return dataRecord;
    }

    public final CandleSymbol getSymbol() {
        return symbol;
    }

    public final CandlePeriod getDstPeriod() { return dstPeriod; }

    public void close() {
        factory.tickerClosed(this);
    }

    void onSubscription(long time) {
        // A second call throws only if the earlier call stored a positive time.
        if (subscriptionTime > 0)
            throw new IllegalStateException(
                "Ticker is already subscribed on " + new Date(subscriptionTime).toString());
        subscriptionTime = time;
    }

    long getSubscriptionTime() {
        return subscriptionTime;
    }

    public void processHistoricData(RecordBuffer input, HLOCAggregator lastAggregator, RecordBuffer outBuffer) {
        consumedHistoricalRecordCounter += input.size();
        // Sends every input record, reversed, with no aggregation.
        QDTool.retrieveReversed(input, outBuffer, 0, input.size());
    }

    public void processTick(RecordCursor cursor, RecordBuffer output) {
        consumedLiveRecordCounter++;
    }

    public void beforeHistoricalDataProcessing() {}

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(getClass().getSimpleName());
        result.append("(").append(symbol).append("/").append(recordName).append(")");
        if (subscriptionTime > 0)
            result.append("; subscribed on ").append(new Date(subscriptionTime));
        result.append("; consumed historical records ~ ").append(consumedHistoricalRecordCounter);
        result.append("; consumed live records ~ ").append(consumedLiveRecordCounter);
        return result.toString();
    }
}
