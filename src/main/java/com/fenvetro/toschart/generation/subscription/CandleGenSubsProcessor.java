/*
 * Generates synthetic candle data for QD candle subscriptions. When a subscription is added, a
 * HistoryGenerator builds its history, a per-subscription Ticker processes it, and the result
 * (made into a descending snapshot if the generator asks for one) goes to the record consumer. A
 * SubscriptionData entry is then put into a concurrent map that the subscription callbacks and the
 * "Tick generation" thread share. That thread loops over the map, sending live ticks, queued ticks
 * or future bars according to the LiveParametersSupplier state, and waits between steps. Listener
 * callbacks change the wait length and wake the thread early.
 */
package com.fenvetro.toschart.generation.subscription;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordConsumer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.SubscriptionProcessor;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.aggregate.AggregationUtils;
import com.fenvetro.toschart.aggregate.aggregator.HLOCAggregator;
import com.fenvetro.toschart.aggregate.ticker.Ticker;
import com.fenvetro.toschart.aggregate.ticker.TickerFactory;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.generation.GeneratorsSupplier;
import com.fenvetro.toschart.generation.HistoricRecord;
import com.fenvetro.toschart.generation.HistoricRecordGenerator;
import com.fenvetro.toschart.generation.TickRecord;
import com.fenvetro.toschart.util.QDTool;
import com.fenvetro.toschart.util.SnapshotMakerSink;
import com.fenvetro.util.Pair;
import com.fenvetro.util.QdRecordTestHelper;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleType;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;

/**
 * Subclasses supply only getTicksSymbol, which picks the tick stream that feeds each subscription.
 */
public abstract class CandleGenSubsProcessor extends SubscriptionProcessor {
    private static final Logging log = Logging.getLogging(CandleGenSubsProcessor.class);

    static {
        // we disable debug for whole class. Set true for using debug from this file
        log.configureDebugEnabled(false);
    }

    /**
     * Keyed by decoded symbol and candle record. The DataProcessingThread iterates this map with
     * forEach while subscription callbacks put and remove entries, which is why it is a concurrent
     * map.
     */
    private final ConcurrentMap<Pair<String, BaseCandleRecord>, SubscriptionData> subscriptionDatas = new ConcurrentHashMap<>();

    /**
     * By ticks symbol: the one tick generator that all subscriptions of the symbol share, so its live ticks form one
     * price stream. It starts from the history of the symbol's first subscription.
     */
    private final ConcurrentMap<String, TickGenerator> tickGenerators = new ConcurrentHashMap<>();

    private final TickerFactory tickerFactory;
    private final boolean emptyHistory;
    private final RecordConsumer recordConsumer;
    private final GeneratorsSupplier generatorsSupplier;
    /**
     * Created in the constructor but started only in startProcessing.
     */
    private final Thread tickGenerationThread;

    /**
     * The DataProcessingThread constructor registers itself as a liveParams listener, so callbacks
     * can arrive before the thread starts.
     */
    CandleGenSubsProcessor(Executor executor, RecordConsumer recordConsumer, LiveParametersSupplier liveParams,
        GeneratorsSupplier generatorsSupplier, QDContract qdContract, TickerFactory tickerFactory, boolean emptyHistory) {
        super(executor, qdContract);
        this.recordConsumer = recordConsumer;
        this.generatorsSupplier = generatorsSupplier;
        this.tickerFactory = tickerFactory;
        // When true, added subscriptions get an empty history but still a shared tick generator
        // and live data.
        this.emptyHistory = emptyHistory;
        tickGenerationThread = new Thread(new DataProcessingThread(subscriptionDatas,
            tickerFactory, recordConsumer, liveParams), "Tick generation");
    }
    
    @Override
    public void startProcessing(QDDistributor distributor) {
        // Thread.start may be called only once, so a second startProcessing call throws
        // IllegalThreadStateException before the superclass is reached.
        tickGenerationThread.start();
        super.startProcessing(distributor);
    }

    protected void processAddedSubscription(RecordSource source) {
        RecordCursor cursor;
        while ((cursor = source.next()) != null)
            processAddedSubscription(cursor);
    }

    protected void processAddedSubscription(RecordCursor cursor) {
        String symbol = cursor.getDecodedSymbol();
        DataRecord record = cursor.getRecord();
        // Records that are not candle records get neither history nor live data.
        if (!(record instanceof BaseCandleRecord)) {
            return;
        }
        BaseCandleRecord candleRecord = (BaseCandleRecord) record;
        Pair<String, BaseCandleRecord> subscriptionKey = new Pair<>(symbol, candleRecord);
        // A repeated subscription for the same key is ignored, unless it asks for history since an earlier time than
        // was sent (another agent of a history subscribed earlier): that history is then sent anew.
        long time = cursor.getTime();
        SubscriptionData sent = subscriptionDatas.get(subscriptionKey);
        // Example: if history was sent since QD time 1000, a repeat at 1000 or 2000 returns here,
        // while one at 500 goes on and replaces the entry.
        if (sent != null && time >= sent.sinceTime) {
            return;
        }
        CandleSymbol candleSymbol = CandleSymbol.valueOf(symbol);
        // Each subscription gets its own ticker. A replaced entry's ticker is closed further down.
        Ticker ticker = tickerFactory.createTicker(candleSymbol, candleRecord.getName());

        HistoricRecordGenerator historicRecordGenerator = generatorsSupplier.getHistoricRecordGenerator(symbol);
        HistoryGenerator historyGenerator = new HistoryGenerator(historicRecordGenerator);

        RecordBuffer historicData;
        // With empty history the HistoryGenerator never runs, so its last aggregator and last
        // record stay null and its last time stays 0. The subscription therefore gets no
        // day-candle updates.
        if (emptyHistory) {
            historicData = new RecordBuffer();
        } else {
            historicData = historyGenerator.generateHistoricData(candleSymbol, candleRecord, time);
        }
        RecordBuffer outBuffer = new RecordBuffer();
        // This is non-null only for tick aggregation, and for price aggregation after generated history.
        HLOCAggregator lastAggregator = historyGenerator.getLastPriceAggregator() != null
            ? historyGenerator.getLastPriceAggregator() : chooseHlocAggregator(candleRecord, candleSymbol);
        ticker.beforeHistoricalDataProcessing();
        ticker.processHistoricData(historicData, lastAggregator, outBuffer);

        // The ticker output is rebuilt as a descending snapshot from the since time, converted
        // from QD time to ms, and the snapshot buffer is sent instead.
        if (historicRecordGenerator.isWithSnapshot()) {
            SnapshotMakerSink snapshotMaker = SnapshotMakerSink.descending(symbol, candleRecord,
                QDTool.qdTimeToMs(time));
            outBuffer.retrieve(snapshotMaker);
            outBuffer = snapshotMaker.finishSnapshot(true);
        }
        // History is sent before the entry is put into the map, so for a new key the tick thread
        // cannot emit live data ahead of its history.
        recordConsumer.process(outBuffer);

        // This draws one more record from the generator even when a tick generator already exists,
        // in which case the record goes unused.
        HistoricRecord initialRecord = historyGenerator.getRecord();
        CandleSymbol ticksSymbol = getTicksSymbol(candleSymbol, record);
        // Only the first subscription for a ticks symbol creates the generator, seeded with its
        // record and initialRecord. Later subscriptions reuse it.
        TickGenerator tickGenerator = tickGenerators.computeIfAbsent(ticksSymbol.toString(),
            s -> new TickGenerator(candleRecord, ticksSymbol, initialRecord, generatorsSupplier));
        SubscriptionData sd = new SubscriptionData(tickGenerator, ticker, historyGenerator);
        // Set before publishing so that the repeat check at the top of this method sees it.
        sd.sinceTime = time;
        SubscriptionData replaced = subscriptionDatas.put(subscriptionKey, sd);
        // This happens when history is re-sent for an earlier time. The old ticker is closed just
        // as on removal.
        if (replaced != null) {
            tickerFactory.tickerClosed(replaced.ticker);
        }
        log.info("New subscription arrived: Symbol: " + symbol + ", record:" + candleRecord);
    }

    /**
     * For tick-aggregated periods this returns a fresh trade aggregator for the detected period.
     * For any other period it returns null, and the ticker processes history without an
     * aggregator.
     */
    private static HLOCAggregator chooseHlocAggregator(BaseCandleRecord record, CandleSymbol candleSymbol) {
        return AggregationUtils.isTickAggregation(record, candleSymbol.getPeriod()) ? HLOCAggregator.create(candleSymbol,
            Constants.TRADE_RECORD, CandleRecordUtil.detectPeriod(record, candleSymbol)) : null;
    }

    protected void processRemovedSubscription(RecordSource source) {
        RecordCursor cursor;
        while ((cursor = source.next()) != null) {
            processRemovedSubscription(cursor);
        }
    }

    protected void processRemovedSubscription(RecordCursor cursor) {
        String symbol = cursor.getDecodedSymbol();
        DataRecord record = cursor.getRecord();
        if (!(record instanceof BaseCandleRecord))
            return;

        BaseCandleRecord candleRecord = (BaseCandleRecord) record;
        // The shared tick generator stays in tickGenerators, so a later subscription to the same
        // ticks symbol continues its price stream.
        SubscriptionData subscriptionData = subscriptionDatas.remove(new Pair<>(symbol, candleRecord));
        if (subscriptionData != null) {
            tickerFactory.tickerClosed(subscriptionData.ticker);
        }
        log.info("Subscription was removed: Symbol: " + symbol + ", record:" + record);
    }

    /**
     * Calculates the symbol which could be used
     * for generation of tick by tick data to track record
     */
    protected abstract CandleSymbol getTicksSymbol(CandleSymbol candleSymbol, DataRecord record);

    /**
     * Per-subscription state. The tick thread reads it and advances lastRecord and lastTime.
     */
    public static class SubscriptionData {
        final TickGenerator tickGenerator;
        final Ticker ticker;
        final HistoryGenerator historyGenerator;

        /**
         * This is non-null only after time-aggregated history for a daily-interval record that
         * produced at least one bar. Each live tick then folds into it to make a new day candle.
         */
        HistoricRecord lastRecord;
        /**
         * The time in ms where the history ended. It is 0 with empty history, and future-bar
         * generation moves it forward.
         */
        long lastTime;
        /**
         * The QD time of the subscription that the history was sent for.
         */
        long sinceTime;

        SubscriptionData(TickGenerator tickGenerator, Ticker ticker, HistoryGenerator historyGenerator) {
            this.tickGenerator = tickGenerator;
            this.ticker = ticker;
            this.historyGenerator = historyGenerator;
            this.lastRecord = historyGenerator.getLastRecord();
            this.lastTime = historyGenerator.getLastTime();
        }
    }

    /**
     * Runs the generation loop and also listens for parameter changes that alter the current state
     * or the wait between steps.
     */
    private static class DataProcessingThread implements Runnable, LiveParametersListener {
        private static final Logging log = Logging.getLogging(DataProcessingThread.class);

        static {
            // we disable debug for whole class. Set true for using debug from this file
            log.configureDebugEnabled(false);
        }

        /**
         * Smoothing weight for implied volatility. With a day value of 0.20 and a tick value of
         * 0.30, the new value is 0.9*0.20 + 0.1*0.30 = 0.21.
         */
        private static final double IMP_VOL_UPDATE_RATIO = 0.9;

        private final ConcurrentMap<Pair<String, BaseCandleRecord>, SubscriptionData> subscriptionDatas;
        private final TickerFactory tickerFactory;
        private final RecordConsumer recordConsumer;
        private final LiveParametersSupplier liveParams;

        /**
         * Written by the listener callbacks under liveParametersLock. pause reads timeout under
         * the same lock.
         */
        private long timeout;
        private LiveParametersSupplier.TickerState tickerState;

        /**
         * Monitor that pause waits on. The callbacks call notifyAll on it to cut a wait short.
         */
        private final Object liveParametersLock = new Object();

        DataProcessingThread(ConcurrentMap<Pair<String, BaseCandleRecord>, SubscriptionData> subscriptionDatas,
            TickerFactory tickerFactory, RecordConsumer recordConsumer, LiveParametersSupplier liveParams) {
            this.subscriptionDatas = subscriptionDatas;
            this.tickerFactory = tickerFactory;
            this.recordConsumer = recordConsumer;
            this.liveParams = liveParams;
            // A callback arriving before run starts is harmless, because run reloads both fields
            // first.
            liveParams.addLiveParametersListener(this);
        }

        @Override
        public void run() {
            timeout = getTimeOut(liveParams);
            tickerState = liveParams.getTickerState();
            // Each pass does one step for the current state and then waits for timeout ms.
            // Example: in USUAL_TICKS with a tick period of 500, each subscription gets one tick
            // about every 500 ms plus generation time.
            while (true) {
                switch (tickerState) {
                    case PAUSE:
                        // Sends the queued count of ticks per subscription at once, then waits the
                        // fixed 1000 ms. A queued count of 0 sends nothing.
                        sendUsualTicks(liveParams.getQueuedTicksCount());
                        break;
                    case FUTURE_BARS:
                        subscriptionDatas.forEach(this::sendFutureBars);
                        break;
                    case USUAL_TICKS:
                        sendUsualTicks(1);
                        break;
                    default:
                        throw new IllegalStateException("Unsupported enum value: " + tickerState);
                }
                try {
                    pause();
                } catch (InterruptedException e) {
                    log.error("Interrupted", e);
                    log.info("Bailing out...");
                    return;
                }
            }
        }

        @Override
        public void onPeriodChanged() {
            synchronized (liveParametersLock) {
                long newTimeOut = getTimeOut(liveParams);
                // Only a changed value wakes the waiter. pause then measures the new timeout from
                // the same start. Example: after 300 ms a change from 1000 to 200 leaves no time,
                // and pause returns at once.
                if (timeout != newTimeOut) {
                    timeout = newTimeOut;
                    liveParametersLock.notifyAll();
                }
            }
        }

        @Override
        public void onTickerStateChanged() {
            synchronized (liveParametersLock) {
                LiveParametersSupplier.TickerState newTickerState = liveParams.getTickerState();
                if (tickerState != newTickerState) {
                    tickerState = newTickerState;
                    // The timeout is recomputed because each state takes its wait from a different
                    // parameter.
                    timeout = getTimeOut(liveParams);
                    liveParametersLock.notifyAll();
                }
            }
        }

        /**
         * The wait loops because it can end early by notify or spuriously. Example: with a timeout
         * of 1000, a change to 2000 after 400 ms leads to a further wait of 1600 ms.
         */
        private void pause() throws InterruptedException {
            long pauseStart = System.currentTimeMillis();
            while (true) {
                synchronized (liveParametersLock) {
                    long pauseDuration = System.currentTimeMillis() - pauseStart;
                    long timeLeft = timeout - pauseDuration;
                    // wait(0) would block until notified, so this check makes a zero or negative
                    // period mean no pause at all.
                    if (timeLeft > 0) {
                        liveParametersLock.wait(timeLeft);
                    } else {
                        return;
                    }
                }
            }
        }

        private static long getTimeOut(LiveParametersSupplier liveParams) {
            LiveParametersSupplier.TickerState tickerState = liveParams.getTickerState();
            long timeOut;
            switch (tickerState) {
                case PAUSE:
                    timeOut = 1000;
                    break;
                case FUTURE_BARS:
                    timeOut = liveParams.getFutureGenerationPeriod();
                    break;
                case USUAL_TICKS:
                    timeOut = liveParams.getTickPeriod();
                    break;
                default:
                    throw new IllegalStateException("Unsupported enum value: " + tickerState);
            }
            return timeOut;
        }

        /**
         * Each round generates one tick for every subscription. A number of 0 or less sends
         * nothing.
         */
        private void sendUsualTicks(int number) {
            for (int i = 0; i < number; ++i) {
                subscriptionDatas.forEach(this::sendUsualTick);
            }
        }

        private void sendFutureBars(Pair<String, BaseCandleRecord> key, SubscriptionData subscriptionData) {
            String symbol = key.getFirst();
            CandleSymbol candleSymbol = CandleSymbol.valueOf(symbol);
            BaseCandleRecord candleRecord = key.getSecond();
            CandlePeriod period = CandleRecordUtil.detectPeriod(candleRecord, candleSymbol);
            long millis = period.getPeriodIntervalMillis();
            // A period without a fixed interval is tick-aggregated here if its type is TICK.
            // Otherwise there is nothing to generate.
            if (millis <= 0) {
                if (period.getType() != CandleType.TICK) {
                    // no fixed interval and not tick-aggregated: nothing to generate
                    return;
                }
                sendTickAggrFutureBars(subscriptionData, (int) period.getValue());
            } else {
                sendTimeAggrFutureBars(subscriptionData, candleSymbol, candleRecord, millis);
            }
        }

        /**
         * Each bar is tickCount ticks, all stamped at lastTime, which then jumps by the future
         * time jump. Example: 3 bars of 100 ticks with a jump of 60000 give 300 ticks at three
         * times 60 s apart.
         */
        private void sendTickAggrFutureBars(SubscriptionData subscriptionData, int tickCount) {
            int barsCount = liveParams.getFutureBarsCount();
            for (int i = 0; i < barsCount; ++i) {
                RecordBuffer buffer = generateTicks(subscriptionData, subscriptionData.lastTime, tickCount);
                subscriptionData.lastTime += liveParams.getFutureTimeJump();
                tickerFactory.processIncomingData(buffer);
                buffer.release();
            }
            if (log.debugEnabled()) {
                log.debug("Generated " + barsCount + " bars of " + tickCount + " ticks.");
                log.debug("Time: " + subscriptionData.lastTime);
            }
        }

        /**
         * lastTime is moved forward one period before each request for the span from lastTime to
         * lastTime plus the period. The time-aggregated generator therefore yields one bar per
         * iteration. Example: with lastTime T and a period of 60000, bars fall at T+60000,
         * T+120000, and so on.
         */
        private void sendTimeAggrFutureBars(SubscriptionData subscriptionData, CandleSymbol candleSymbol,
            BaseCandleRecord candleRecord, long periodMillis) {
            int barsCount = liveParams.getFutureBarsCount();
            for (int i = 0; i < barsCount; ++i) {
                subscriptionData.lastTime += periodMillis;
                long sinceTime = subscriptionData.lastTime;
                long tillTime = subscriptionData.lastTime + periodMillis;
                RecordBuffer historicData = subscriptionData.historyGenerator
                        .generateHistoricDataTillTime(candleSymbol, candleRecord, sinceTime, tillTime);
                RecordBuffer out = RecordBuffer.getInstance();
                // With no aggregator the bars go straight from the ticker to recordConsumer rather
                // than through tickerFactory.
                subscriptionData.ticker.processHistoricData(historicData, null, out);
                recordConsumer.process(out);
                out.release();
                historicData.release();
            }
        }

        /**
         * Subscriptions that share a ticks symbol share its generator, so a round with N such
         * subscriptions draws N ticks from that one stream.
         */
        private void sendUsualTick(Pair<String, BaseCandleRecord> key, SubscriptionData subscriptionData) {
            RecordBuffer buffer = generateTicks(subscriptionData, System.currentTimeMillis(), 1);
            tickerFactory.processIncomingData(buffer);
            if (subscriptionData.lastRecord != null) {
                updateDayCandle(key.getFirst(), subscriptionData);
            }
            buffer.release();
        }

        /**
         * Every tick in the buffer has the same tickTime. The caller releases the buffer.
         */
        private static RecordBuffer generateTicks(SubscriptionData subscriptionData, long tickTime, int tickCount) {
            RecordBuffer buffer = RecordBuffer.getInstance();
            for (int j = 0; j < tickCount; j++) {
                subscriptionData.tickGenerator.generateRecord(buffer, tickTime);
            }
            return buffer;
        }

        /**
         * The updated day bar is stamped at the history's lastTime as a DAY_RECORD, whatever the
         * subscribed record is, so each tick rewrites the same day bar.
         */
        private void updateDayCandle(String symbol, SubscriptionData subscriptionData) {
            RecordBuffer dayBuffer = new RecordBuffer();
            HistoricRecord newRecord = generateNewDayHistoricRecord(subscriptionData.lastRecord,
                subscriptionData.tickGenerator.getPrevRecord());
            QdRecordTestHelper.addHlocRecord(dayBuffer, Constants.DAY_RECORD, symbol, subscriptionData.lastTime,
                newRecord.getHigh(), newRecord.getLow(), newRecord.getOpen(), newRecord.getClose(),
                newRecord.getVolume(), 0, newRecord.getImpVolatility(), 0);
            // Stored so that the next tick extends this bar rather than the history's bar.
            subscriptionData.lastRecord = newRecord;
            tickerFactory.processIncomingData(dayBuffer);
            dayBuffer.release();
        }

        /**
         * Keeps the open, widens high and low to the tick price, closes at the price and adds the
         * tick size to volume. Example: a day bar with H 10, L 8, O 9, V 100 and a tick at 10.5 of
         * size 5 give H 10.5, L 8, O 9, C 10.5, V 105.
         */
        private static HistoricRecord generateNewDayHistoricRecord(HistoricRecord dayRecord, TickRecord tickRecord) {
            double price = tickRecord.getPrice();
            int size = tickRecord.getSize();
            double low = Math.min(price, dayRecord.getLow());
            double high = Math.max(price, dayRecord.getHigh());
            double impVolatility = IMP_VOL_UPDATE_RATIO * dayRecord.getImpVolatility()
                + (1 - IMP_VOL_UPDATE_RATIO) * tickRecord.getImpVolatility();
            return new HistoricRecord(high, low, dayRecord.getOpen(), price, dayRecord.getVolume() + size, impVolatility,
                0);
        }
    }
}
