/*
 * Turns live candle ticks into price-range aggregate bars and joins them to historical bars. While
 * historical bundles are pending, ticks are kept in a buffer, and a bundle may replay that buffer
 * through an aggregator, keeping only ticks after the last historical point. Once the last pending
 * bundle is done, the buffer is released and ticks go only to the live aggregator. A tick whose
 * price jump would create more bars than a configurable limit is dropped, and an aggregator that
 * overflows its per-tick sink is reset. All mutable state is guarded by one lock.
 */
package com.fenvetro.toschart.aggregate.ticker;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.aggregate.LimitedAggregatesPerRecordSink;
import com.fenvetro.toschart.aggregate.aggregator.DefaultPriceAggregatorProvider;
import com.fenvetro.toschart.aggregate.aggregator.HLOCAggregator;
import com.fenvetro.toschart.aggregate.aggregator.HLOCPriceAggregator;
import com.fenvetro.toschart.aggregate.rule.PriceAggregateRule;
import com.fenvetro.toschart.common.filters.AbstractFilterableRecordSink;
import com.fenvetro.toschart.common.filters.QdTimeFilterableSink;
import com.fenvetro.toschart.common.filters.TimeFilterableSink;
import com.fenvetro.toschart.util.QDTool;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PriceAggregateLiveTicker extends Ticker {

    private static final Logging log = Logging.getLogging(PriceAggregateLiveTicker.class);

    private static final String SAFE_GENERATED_BARS_NUMBER_PROPERTY = "price_aggregation.live.max_aggregates";
    /**
     * Read once at class load from the system property, with a default of 1000; a non-numeric
     * value makes class initialization fail with NumberFormatException.
     */
    static final int SAFE_GENERATED_BARS_NUMBER = Integer.parseInt(System.getProperty(SAFE_GENERATED_BARS_NUMBER_PROPERTY, "1000"));

    private final Object lock = new Object();
    /**
     * Sized one above the limit; fixAggregatorIfNeeded treats lost capacity after a tick as
     * overflow. The same sink is retargeted for both live output and replay.
     */
    private final LimitedAggregatesPerRecordSink limitedConsumer = new LimitedAggregatesPerRecordSink(SAFE_GENERATED_BARS_NUMBER + 1);
    /**
     * Holds ticks while historical bundles are pending; it is null once the last pending bundle is
     * processed and is re-created by beforeHistoricalDataProcessing.
     */
    private RecordBuffer buffer = RecordBuffer.getInstance();
    /**
     * Bundles announced by beforeHistoricalDataProcessing but not yet processed.
     */
    private int incomingHistoricDataBundles;
    private HLOCAggregator liveAggregator;
    private boolean closed;
    /**
     * Stays false during a run of unsafe live ticks, so only the first tick of each run is logged.
     */
    private boolean prevLiveTickSafe = true;
    /**
     * Limits the warning about having neither buffer nor aggregator to one time; later ticks in
     * that state are dropped silently.
     */
    private boolean nullBufferLogged;
    private Consumer<RecordCursor> overflowCallback;

    protected PriceAggregateLiveTicker(TickerFactory factory, String record_name, CandleSymbol symbol) {
        super(factory, record_name, symbol);
    }

    /**
     * An empty input returns early, so skipLast never yields an end index of -1; with skipLast, a
     * 5-record input copies only the first 4.
     */
    private static void retrieveReversed(@NotNull RecordBuffer input, @NotNull RecordBuffer target, boolean skipLast) {
        if (input.isEmpty())
            return;
        int toIndex = skipLast ? input.size() - 1 : input.size();
        QDTool.retrieveReversed(input, target, 0, toIndex);
    }

    /**
     * With a live aggregator, the cut-off is that aggregator's last time point; otherwise it is
     * the time of the last historical bar, and with no history nothing is filtered.
     */
    private static RecordSink wrapWithTimeFilter(RecordSink target, @Nullable HLOCAggregator lastAggregator, RecordBuffer historicalAggregates) {
        if (lastAggregator != null)
            return new QdTimeFilterableSink(target, ((HLOCPriceAggregator) lastAggregator).getLastTimePoint(), false);
        if (!historicalAggregates.hasNext())
            return target;
        RecordCursor lastCursor = null;
        while (historicalAggregates.hasNext())
            lastCursor = historicalAggregates.next();
        BaseCandleRecord record = (BaseCandleRecord) lastCursor.getRecord();
        long lastTime = record.getTime(lastCursor);
        // Walking to the last bar moved the read position, so it is reset for later readers of the
        // history.
        historicalAggregates.rewind();
        return new TimeFilterableSink(target, lastTime, false, Long.MAX_VALUE, true);
    }

    /**
     * The approximate number of bars a tick would create is the price distance from the rule's
     * last price divided by the rule range. For example, range 0.25 with last price 100 gives 800
     * for close 300 (safe under the default limit) and 1200 for close 400 (unsafe). Before the
     * rule is initialized, any tick passes.
     */
    private static boolean isTickSafe(RecordCursor cursor, HLOCAggregator aggregator) {
        PriceAggregateRule aggregateRule = (PriceAggregateRule) aggregator.getAggregateRule();
        if (!aggregateRule.isInitialized())
            return true;
        double price = ((BaseCandleRecord) cursor.getRecord()).getClose(cursor);
        double lastProcessedPrice = aggregateRule.getLastPrice();
        double range = aggregateRule.getRange();
        // A zero range gives infinity or NaN here, and both compare as unsafe below.
        double approxGeneratedAggregates = Math.abs(lastProcessedPrice - price) / range;
        // at most SAFE_GENERATED_BARS_NUMBER aggregator bars per single tick
        return approxGeneratedAggregates <= SAFE_GENERATED_BARS_NUMBER;
    }

    private static void logUnsafeTick(RecordCursor cursor, HLOCAggregator aggregator) {
        String text = "Unsafe record received\n" +
            "Record: " + cursor + "\n" +
            "Aggregator symbol: " + aggregator.getSymbol() + "\n" +
            "Rule range: " + ((PriceAggregateRule) aggregator.getAggregateRule()).getRange() + "\n" +
            "Last processed price: " + ((PriceAggregateRule) aggregator.getAggregateRule()).getLastPrice() + "\n" +
            "Generated aggregates number limit: " + SAFE_GENERATED_BARS_NUMBER;
        log.warn(text);
    }

    private static void logOverflowTick(RecordCursor cursor, HLOCAggregator aggregator) {
        String text = "Record which caused aggregator overflow received\n" +
            "Record: " + cursor + "\n" +
            "Aggregator after overflow: " + aggregator + "\n" +
            "Generated aggregates number limit: " + SAFE_GENERATED_BARS_NUMBER;
        log.warn(text);
    }

    /**
     * Writes replayed live bars and then the reversed history into out. If an aggregator is
     * supplied, it replays buffered ticks past its last time point and becomes the live one, and
     * the last historical bar is withheld if anything was replayed. If there is neither a supplied
     * nor a live aggregator, a new one replays ticks newer than the last historical bar. If only a
     * live aggregator exists, just the last historical bar is withheld.
     */
    @Override
    public void processHistoricData(RecordBuffer historicalAggregates, @Nullable HLOCAggregator lastAggregator, RecordBuffer out) {
        boolean skipLastHistoricalBar = false;
        synchronized (lock) {
            if (closed)
                return;
            // The time filter casts to HLOCPriceAggregator and the safety check casts to
            // PriceAggregateRule.
            if (lastAggregator != null && !(lastAggregator instanceof HLOCPriceAggregator))
                throw new IllegalArgumentException("PriceAggregateLiveTicker is designed " +
                    "to work with HLOCPriceAggregator only");
            if (lastAggregator != null) {
                skipLastHistoricalBar = aggregateTicksFromBuffer(out, lastAggregator, historicalAggregates, lastAggregator);
                liveAggregator = lastAggregator;
            } else if (liveAggregator == null) {
                log.info("Data is taken from cache but ticker is not live for " + getSymbol() +
                    ", cache size: " + historicalAggregates.size());
                HLOCPriceAggregator aggregator = createAggregator();
                // The return value is ignored, so in this case the last historical bar is always
                // sent.
                aggregateTicksFromBuffer(out, aggregator, historicalAggregates, null);
                liveAggregator = aggregator;
            } else {
                skipLastHistoricalBar = true;
            }
            // The last pending bundle releases the tick buffer.
            historicalDataProcessed();
            retrieveReversed(historicalAggregates, out, skipLastHistoricalBar);
        }
        // This runs outside the lock and is skipped once the ticker is closed.
        consumedHistoricalRecordCounter += historicalAggregates.size();
    }

    /**
     * When a bundle is pending and a live aggregator exists, a tick is both buffered for replay
     * and aggregated live.
     */
    @Override
    public void processTick(RecordCursor cursor, RecordBuffer output) {
        consumedLiveRecordCounter++;
        synchronized (lock) {
            if (closed)
                return;
            if (liveAggregator == null && buffer == null && !nullBufferLogged) {
                log.warn("Both buffer of incoming records and liveAggregator are null for ticker, symbol=" + getSymbol() +
                    ", period=" + getDstPeriod());
                nullBufferLogged = true;
                return;
            }
            if (buffer != null)
                buffer.add(cursor);
            if (liveAggregator == null)
                return;
            // Unsafe ticks produce no live output at all.
            if (!isTickSafe(cursor, liveAggregator)) {
                if (prevLiveTickSafe) {
                    logUnsafeTick(cursor, liveAggregator);
                    prevLiveTickSafe = false;
                }
                return;
            }
            limitedConsumer.setTarget(output).setAggregator(liveAggregator).append(cursor);
            limitedConsumer.pushUnfinishedAggregate();
            fixAggregatorIfNeeded(liveAggregator, limitedConsumer, cursor);
            prevLiveTickSafe = true;
        }
    }

    // Incoming ticks are buffered until every pending historical data bundle has been processed.
    @Override
    public void beforeHistoricalDataProcessing() {
        // A buffer left from an earlier pending bundle is kept, so its ticks stay available for
        // replay.
        synchronized (lock) {
            incomingHistoricDataBundles += 1;
            if (buffer == null)
                buffer = RecordBuffer.getInstance();
        }
    }

    @Override
    public void close() {
        synchronized (lock) {
            // Set under the lock, so a tick or bundle already running finishes first and later
            // ones return immediately. The factory is notified outside the lock.
            closed = true;
        }
        super.close();
    }

    /**
     * Receives the tick that caused an overflow, before the aggregator is reset.
     */
    void setOverflowCallback(Consumer<RecordCursor> callback) {
        overflowCallback = callback;
    }

    private void historicalDataProcessed() {
        synchronized (lock) {
            incomingHistoricDataBundles -= 1;
            assert incomingHistoricDataBundles >= 0;
            // The buffer is released only when no bundle is pending, so ticks buffered for an
            // earlier bundle are still replayed by later ones.
            if (incomingHistoricDataBundles == 0) {
                buffer.release();
                buffer = null;
            }
        }
    }

    /**
     * The callback and the log see the offending tick before the aggregator state is cleared.
     */
    private void fixAggregatorIfNeeded(HLOCAggregator aggregator, LimitedAggregatesPerRecordSink sink, RecordCursor lastCursor) {
        if (sink.hasCapacity())
            return;
        if (overflowCallback != null)
            overflowCallback.accept(lastCursor);
        logOverflowTick(lastCursor, aggregator);
        aggregator.reset();
    }

    /**
     * Returns false without touching out when nothing is buffered. Otherwise each tick passes the
     * time filter, then the safety filter, then the limited sink, and the method returns true.
     */
    private boolean aggregateTicksFromBuffer(RecordBuffer out, HLOCAggregator aggregator, RecordBuffer historicalAggregates, @Nullable HLOCAggregator lastHistoricalAggregator) {
        synchronized (lock) {
            if (buffer == null || buffer.isEmpty())
                return false;
            // Replayed bars are built in time order in a buffer of their own and reach out reversed,
            // ahead of the reversed history.
            RecordBuffer replayed = new RecordBuffer(out.getMode());
            limitedConsumer.setAggregator(aggregator).setTarget(replayed);
            SafeRecordsFilterableSink safeSink = new SafeRecordsFilterableSink(limitedConsumer, aggregator);
            RecordSink timeFilterableSink = wrapWithTimeFilter(safeSink, lastHistoricalAggregator, historicalAggregates);
            while (buffer.hasNext()) {
                RecordCursor cursor = buffer.next();
                timeFilterableSink.append(cursor);
                // Overflow is checked per tick, so the aggregator is reset before the next
                // buffered tick.
                fixAggregatorIfNeeded(aggregator, limitedConsumer, cursor);
            }
            limitedConsumer.pushUnfinishedAggregate();
            out.process(QDTool.reverse(replayed));
            // Rewinding keeps the buffered ticks for replay by a later pending bundle.
            buffer.rewind();
            return true;
        }
    }

    /**
     * Builds a new aggregator for the symbol's own period, used when history arrives before any
     * live aggregator exists.
     */
    private HLOCPriceAggregator createAggregator() {
        DefaultPriceAggregatorProvider factory = new DefaultPriceAggregatorProvider();
        return factory.createAggregator(getSymbol(), getSymbol().getPeriod(), true);
    }

    /**
     * Filters replayed ticks by isTickSafe against the replay aggregator and logs only the first
     * of each unsafe run. Its run flag is separate from the live path's flag.
     */
    private static class SafeRecordsFilterableSink extends AbstractFilterableRecordSink {

        private final HLOCAggregator aggregator;
        private boolean prevTickSafe = true;

        public SafeRecordsFilterableSink(RecordSink target, HLOCAggregator aggregator) {
            super(target);
            this.aggregator = aggregator;
        }

        @Override
        protected boolean acceptCursor(RecordCursor cursor) {
            if (isTickSafe(cursor, aggregator)) {
                prevTickSafe = true;
                return true;
            }
            if (prevTickSafe) {
                logUnsafeTick(cursor, aggregator);
                prevTickSafe = false;
            }
            return false;
        }
    }
}
