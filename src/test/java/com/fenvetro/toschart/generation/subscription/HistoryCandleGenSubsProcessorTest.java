/*
 * Checks that HistoryCandleGenSubsProcessor and StreamCandleGenSubsProcessor answer QD
 * subscriptions with generated candles and ticks. Each test builds a QD history or stream
 * collector and starts a processor on its distributor, using pink-noise generators and a constant
 * tick interval. It then subscribes an agent through subscribe, whose listener appends every
 * delivered cursor to received. The test polls with waitFor and checks symbols, event flags, time
 * order and prices. The listener runs on a QD thread while the test thread reads, so received is a
 * synchronized list and the tests copy it before iterating while data may still arrive.
 */
package com.fenvetro.toschart.generation.subscription;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.CandleRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.generation.GeneratorsSupplier;
import com.fenvetro.toschart.generation.HistoricRecordGenerator;
import com.fenvetro.toschart.generation.HistoryGenerationParameters;
import com.fenvetro.toschart.generation.PinkNoiseHistoricRecordGenerator;
import com.fenvetro.toschart.generation.PinkNoiseTickRecordGenerator;
import com.fenvetro.toschart.generation.TickGenerationParameters;
import com.fenvetro.toschart.generation.TickRecordGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Synthetic candles: the generators answer QD subscriptions with history and live data.
 */
public class HistoryCandleGenSubsProcessorTest {
    /**
     * One minute in milliseconds, used both for aligning subscription times and as the last
     * LiveParameters argument.
     */
    private static final long MINUTE = 60_000L;

    /**
     * A single worker thread runs the processors, and tearDown stops it after each test; the range
     * test reuses it across both symbols.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * This list is written by the agent listener and read by the test thread, so it is
     * synchronized and the tests iterate over copies.
     */
    private final List<RecordCursor> received = Collections.synchronizedList(new ArrayList<>());

    /**
     * Every symbol gets a fresh pair of generators with the same fixed parameters, so tests differ
     * only in symbol, record and tick interval.
     */
    private static final GeneratorsSupplier GENERATORS = new GeneratorsSupplier() {
        @Override
        public HistoricRecordGenerator getHistoricRecordGenerator(String symbol) {
            return new PinkNoiseHistoricRecordGenerator(
                new HistoryGenerationParameters(100, 0.01, 1, 0.1, 1000, 0.1, true), symbol);
        }

        @Override
        public TickRecordGenerator getTickRecordGenerator(double initialPrice, int initialSize, String symbol) {
            // The tick generator starts from the price and size handed in by the processor, so
            // live ticks continue from where the generated history ends.
            return new PinkNoiseTickRecordGenerator(new TickGenerationParameters(initialPrice, initialSize, 0.01, 0.1),
                symbol);
        }
    };

    /**
     * Every call to the returned supplier gives the same usual-ticks parameters, with millis as
     * the interval between generated ticks.
     */
    private static LiveParametersSupplier ticksEvery(long millis) {
        return new ConstantLiveParametersSupplier(
            new LiveParameters(LiveParametersSupplier.TickerState.USUAL_TICKS, millis, 1000, 1, MINUTE));
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
    }

    /**
     * The subscription is a HISTORY_SUBSCRIPTION buffer carrying sinceMillis, and the listener is
     * set before setSubscription so no notification is missed; each notification drains its own
     * FLAGGED_DATA buffer, which keeps the event flags visible.
     */
    private QDAgent subscribe(QDAgent agent, BaseCandleRecord record, String symbol, long sinceMillis) {
        RecordBuffer sub = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        record.subscribe(sub, symbol, sinceMillis);
        agent.setRecordListener(provider -> {
            RecordBuffer buf = new RecordBuffer(RecordMode.FLAGGED_DATA);
            provider.retrieve(buf);
            RecordCursor cur;
            while ((cur = buf.next()) != null) {
                received.add(cur);
            }
        });
        agent.setSubscription(sub);
        return agent;
    }

    /**
     * Polls at most 200 times at 50 ms, about ten seconds, and returns early once count cursors
     * have arrived; it never fails by itself, so the assertions after it report a timeout.
     */
    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 200 && received.size() < count; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void historySubscriptionGetsGeneratedSnapshotNewestFirstThenLiveBars() throws Exception {
        QDHistory history = QDFactory.getDefaultFactory().historyBuilder().build();
        QDDistributor distributor = history.distributorBuilder().build();
        new HistoryCandleGenSubsProcessor(executor, distributor, ticksEvery(20), GENERATORS)
            .startProcessing(distributor);

        // Floors to the minute 30 minutes back: if now is 10:45:20, since is 10:15:00, so the
        // snapshot holds the bars 10:15 through 10:45, 31 in all, which is why the test waits for
        // 31 and asserts at least 30.
        long since = (System.currentTimeMillis() / MINUTE - 30) * MINUTE;
        subscribe(history.agentBuilder().build(), Constants.MIN1_RECORD, "IBM", since);
        waitFor(31);

        assertTrue("history received: " + received.size(), received.size() >= 30);
        // The snapshot comes newest first, so the first cursor received is the newest bar and must
        // open the snapshot.
        RecordCursor newest = received.get(0);
        assertTrue(EventFlag.SNAPSHOT_BEGIN.in(newest.getEventFlags()));
        int snapshotEnd = -1;
        for (int i = 0; i < received.size() && snapshotEnd < 0; i++) {
            RecordCursor cur = received.get(i);
            assertEquals(Constants.MIN1_RECORD, cur.getRecord());
            assertEquals("IBM", cur.getDecodedSymbol());
            if (i > 0) {
                // Strictly falling times: no two bars of the snapshot may share a minute.
                assertTrue("newest first", cur.getTime() < received.get(i - 1).getTime());
            }
            if (EventFlag.SNAPSHOT_END.in(cur.getEventFlags())) {
                snapshotEnd = i;
            }
        }
        assertTrue("snapshot ends", snapshotEnd > 0);
        // The bar carrying SNAPSHOT_END is the oldest one and must sit exactly on the aligned
        // since time.
        assertEquals(since, Constants.MIN1_RECORD.getTime(received.get(snapshotEnd)));
        double close = Constants.MIN1_RECORD.getClose(newest);
        // The price is random, so only a wide band is checked.
        assertTrue(close > 50 && close < 150);

        // live bars built from generated ticks follow the snapshot
        waitFor(snapshotEnd + 3);
        // Live bars come after the snapshot and may update the newest bar, so their time is at
        // least that bar's time and they carry no SNAPSHOT_BEGIN.
        RecordCursor live = received.get(received.size() - 1);
        assertTrue(received.size() > snapshotEnd + 1);
        assertTrue(live.getTime() >= newest.getTime());
        assertFalse(EventFlag.SNAPSHOT_BEGIN.in(live.getEventFlags()));
    }

    @Test
    public void streamSubscriptionGetsTicksOnly() throws Exception {
        QDStream stream = QDFactory.getDefaultFactory().streamBuilder().build();
        QDDistributor distributor = stream.distributorBuilder().build();
        // The stream processor is built with IBM in its list while the test subscribes MSFT, and
        // MSFT still receives ticks.
        new StreamCandleGenSubsProcessor(executor, distributor, ticksEvery(20), GENERATORS, stream,
            Collections.singletonList("IBM")).startProcessing(distributor);

        subscribe(stream.agentBuilder().build(), TradeHistoryRecord.getInstance(), "MSFT", 0);
        waitFor(4);

        // no history: at most an empty snapshot marker, then ticks stamped with the current time
        int ticks = 0;
        long now = System.currentTimeMillis();
        for (RecordCursor cur : new ArrayList<>(received)) {
            assertEquals(TradeHistoryRecord.getInstance(), cur.getRecord());
            assertEquals("MSFT", cur.getDecodedSymbol());
            // A removal event can only be the empty snapshot marker, so it is not counted as a
            // tick or checked for time and price.
            if (!EventFlag.REMOVE_EVENT.in(cur.getEventFlags())) {
                ticks++;
                // Ticks are stamped with wall-clock time, so each must fall within a minute of
                // now.
                assertTrue(Math.abs(TradeHistoryRecord.getInstance().getTime(cur) - now) < 60_000);
                assertTrue(TradeHistoryRecord.getInstance().getPrice(cur) > 0);
            }
        }
        assertTrue(ticks >= 3);
    }

    @Test
    public void rangeAndRenkoSubscriptionsGetManyBarsAtRisingTimesEachSpanningTheRange() throws Exception {
        // The first symbol asks for range bars of 2 and the second for renko bars of 2; span tells
        // them apart by the pr} suffix.
        for (String symbol : new String[] {"IBM{=2p}", "IBM{=2pr}"}) {
            received.clear();
            QDHistory history = QDFactory.getDefaultFactory().historyBuilder().build();
            QDDistributor distributor = history.distributorBuilder().build();
            // A 5 ms tick interval produces live bars fast enough for the 100-bar checks below.
            new HistoryCandleGenSubsProcessor(executor, distributor, ticksEvery(5), GENERATORS)
                .startProcessing(distributor);
            QDAgent agent = subscribe(history.agentBuilder().build(), CandleRecord.getInstance(), symbol,
                System.currentTimeMillis() - 5 * 24 * 60 * MINUTE);
            // Five days back gives enough range history for the count of more than 50 bars.
            waitFor(100);

            CandleRecord record = CandleRecord.getInstance();
            int bars = 0;
            // Starts at index 1 so each bar is compared with the one before, and stops at
            // SNAPSHOT_END or one before the end, so neither the first nor the closing bar is
            // counted.
            for (int i = 1; i < received.size() - 1 && !EventFlag.SNAPSHOT_END.in(received.get(i).getEventFlags()); i++) {
                RecordCursor bar = received.get(i);
                assertEquals(symbol, bar.getDecodedSymbol());
                assertTrue(symbol + " newest first", bar.getTime() < received.get(i - 1).getTime());
                // Every finished historical bar spans exactly the range of 2, within 1e-6.
                assertEquals(symbol + " bar " + i, 2, span(symbol, bar), 1e-6);
                bars++;
            }
            assertTrue(symbol + " bars: " + bars, bars > 50);

            // live bars, with a second subscription of the symbol (its daily candles) ticking too: one price stream,
            // whose tick moves the price by about 1 at most
            QDAgent day = subscribe(history.agentBuilder().build(), Constants.DAY_RECORD, "IBM", 0);
            // Everything from index seen onward counts as live data.
            int seen = received.size();
            int live = 0;
            // Each pass recounts from a fresh copy, so live is the total so far; the loop ends
            // after about ten seconds or once more than 100 live bars are seen.
            for (int wait = 0; wait < 200 && live <= 100; wait++, Thread.sleep(50)) {
                live = 0;
                List<RecordCursor> copy = new ArrayList<>(received);
                double close = Double.NaN;
                for (RecordCursor bar : copy.subList(seen, copy.size())) {
                    // The daily candles of the second subscription share received, so only
                    // CandleRecord bars that are not removals are checked.
                    if (bar.getRecord() == record && !EventFlag.REMOVE_EVENT.in(bar.getEventFlags())) {
                        double span = span(symbol, bar);
                        assertTrue(symbol + " live bar spans " + span, span <= 2 + 1e-6);
                        // The first comparison is against NaN, and Math.abs of a NaN difference is
                        // never above 1.5, so the first live bar always passes.
                        assertFalse(symbol + " live close " + record.getClose(bar) + " after " + close,
                            Math.abs(record.getClose(bar) - close) > 1.5);
                        close = record.getClose(bar);
                        live++;
                    }
                }
            }
            assertTrue(symbol + " live bars: " + live, live > 100);
            agent.close();
            day.close();
            // Lets the shared executor handle the two closed subscriptions before the next symbol
            // starts its own collector.
            Thread.sleep(100);
        }
    }

    @Test
    public void rangeSubscriptionWhileTheSymbolIsLiveGetsItsHistoryNewestFirst() throws Exception {
        QDHistory history = QDFactory.getDefaultFactory().historyBuilder().build();
        QDDistributor distributor = history.distributorBuilder().build();
        // IBM ticks every 5 ms, so its minute subscription is already live when the range
        // subscription arrives.
        new HistoryCandleGenSubsProcessor(executor, distributor, ticksEvery(5), GENERATORS)
            .startProcessing(distributor);
        long since = System.currentTimeMillis() - 30 * MINUTE;
        subscribe(history.agentBuilder().build(), Constants.MIN1_RECORD, "IBM", since);
        // Waits for the 31 or so history bars plus some live bars, so IBM is ticking before the
        // range bars are requested.
        waitFor(40);

        // the range bars' ticker is made while IBM's ticks go on, so it holds some back until its history is ready
        subscribe(history.agentBuilder().build(), CandleRecord.getInstance(), "IBM{=2p}", since);
        // Rebuilt on every pass from a copy of received, keeping only the range bars, until one of
        // them carries SNAPSHOT_END.
        List<RecordCursor> range = new ArrayList<>();
        for (int wait = 0; wait < 100 && range.stream().noneMatch(bar -> EventFlag.SNAPSHOT_END.in(bar.getEventFlags()));
            wait++, Thread.sleep(50)) {
            range.clear();
            new ArrayList<>(received).stream().filter(bar -> bar.getRecord() == CandleRecord.getInstance())
                .forEach(range::add);
        }
        assertTrue("history of " + range.size() + " range bars ends",
            range.stream().anyMatch(bar -> EventFlag.SNAPSHOT_END.in(bar.getEventFlags())));
        // a live update of the newest bar may come just before the snapshot
        int i = 1;
        // Moves i to just past the SNAPSHOT_BEGIN bar: if range[0] is a live update and range[1]
        // opens the snapshot, i ends at 2.
        while (!EventFlag.SNAPSHOT_BEGIN.in(range.get(i - 1).getEventFlags())) {
            i++;
        }
        // Walks from the first snapshot bar to the SNAPSHOT_END bar, allowing equal times here,
        // unlike the minute test.
        for (; !EventFlag.SNAPSHOT_END.in(range.get(i - 1).getEventFlags()); i++) {
            assertTrue("newest first", range.get(i).getTime() <= range.get(i - 1).getTime());
        }
    }

    /**
     * The price a range bar of the symbol spans: a renko bar's body, another bar's high to low.
     */
    private static double span(String symbol, RecordCursor bar) {
        CandleRecord record = CandleRecord.getInstance();
        // For example, a renko bar from 100 to 102 spans 2 whichever way it moved.
        return symbol.endsWith("pr}") ? Math.abs(record.getClose(bar) - record.getOpen(bar))
            : record.getHigh(bar) - record.getLow(bar);
    }
}
