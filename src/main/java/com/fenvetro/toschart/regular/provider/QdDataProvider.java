/*
 * Subscribes to candle records for a subscription key and turns each incoming batch into a
 * time-sorted list of MIRecord values for subclasses to store. subscribe builds a record buffer
 * holding the candle subscription, closes any earlier agent, creates a new one, and starts a
 * RecordProcessor whose batches reach processRecords through SwingUtilities.invokeLater. After
 * that it empties the chart data and the time sequence. The candleRecord chosen in subscribe is
 * what getMiRecords uses to read every field, so records can only be decoded after a subscribe.
 * close releases the agent before the base class closes.
 */
package com.fenvetro.toschart.regular.provider;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.RecordProcessor;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.CandleRecord;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.SwingUtilities;

public abstract class QdDataProvider extends OldApiDataProvider {

    protected final BufferTrigger trigger;

    protected final QdAgentProvider agentProvider;

    protected BaseCandleRecord candleRecord;

    private RegularSubscriptionKey key;
    private QDAgent agent;

    protected QdDataProvider(QdAgentProvider agentProvider, BufferTrigger trigger) {
        super(trigger);
        this.agentProvider = Objects.requireNonNull(agentProvider);
        this.trigger = trigger;
    }

    /**
     * @return false if this subscription was already made
     */
    public boolean subscribe(RegularSubscriptionKey key) {
        // The begin date is derived from the key's range, measured back from the current time.
        return subscribe(key, key.getRange().getBeginDate(System.currentTimeMillis(), key.getSymbol()));
    }

    protected final boolean subscribe(RegularSubscriptionKey key, long beginDate) {
        // Repeating the current key returns false without touching the agent or any data; equality
        // covers symbol, period, range and tillTime.
        if (key.equals(this.key))
            return false;

        this.key = key;

        fakeTimeCalculator.setChartData(key.getSymbol().getFullSymbol(), key.getPeriod());

        CandlePeriod period = key.getPeriod().getPeriod();
        RecordBuffer recordBuffer = new RecordBuffer(RecordMode.DATA);
        // The record type depends on the period, and it decides both how the symbol is built below
        // and how getMiRecords reads fields.
        candleRecord = CandleRecordUtil.getRecordByPeriod(period);
        // For CandleRecord the period is added to the symbol as an attribute. Other record types
        // carry the period themselves and subscribe with the full symbol unchanged.
        CandleSymbol symbolToSubscribe = candleRecord instanceof CandleRecord
            ? CandleSymbol.valueOf(key.getSymbol().toString(), period) : key.getSymbol().getFullSymbol();
        candleRecord.subscribe(recordBuffer, symbolToSubscribe.toString(), beginDate);

        // Closing the previous agent stops the old subscription from feeding records into
        // processRecords.
        if (agent != null)
            agent.close();
        agent = agentProvider.createAgent();

        agent.setSubscription(recordBuffer);

        // Batches are handed to invokeLater, so processRecords and every chart-data change it
        // makes run on the Swing event thread.
        new RecordProcessor(SwingUtilities::invokeLater) {
            @Override
            protected void process(RecordSource source) {
                processRecords(source);
            }
        }
            .startProcessing(agent);

        // clean old items
        getChartData().setItems(0);
        timeSeq.clear();
        return true;
    }

    protected abstract void processRecords(RecordSource source);

    protected List<MIRecord> getMiRecords(RecordSource source) {
        RecordCursor next;
        List<MIRecord> miRecords = new ArrayList<>();
        while ((next = source.next()) != null) {

            long time = candleRecord.getTime(next);
            int sequence = candleRecord.getSequence(next);
            double open = candleRecord.getOpen(next);
            double close = candleRecord.getClose(next);
            double high = candleRecord.getHigh(next);
            double low = candleRecord.getLow(next);
            double volume = candleRecord.getVolume(next);
            // Candle records provide no implied volatility or open interest, so these are stored
            // as NaN.
            double impVol = Double.NaN;
            double openInt = Double.NaN;
            double vwap = candleRecord.getVWAP(next);
            long count = candleRecord.getCount(next);
            int eventFlags = next.getEventFlags();
            miRecords.add(new MIRecord(time, sequence, open, high, low, close, volume, impVol, openInt, vwap, count, eventFlags));
        }

        // Sorting makes the first element the oldest record and the last the newest, which the
        // subclass relies on to choose between updating and prepending.
        Collections.sort(miRecords, MIRecord.MI_RECORD_BY_TIME_COMPARATOR);
        return miRecords;
    }

    protected RegularSubscriptionKey getRegularSubscriptionKey() {
        return key;
    }

    @Override
    public void close() {
        if (agent != null) {
            agent.close();
            agent = null;
        }
        super.close();
    }
}
