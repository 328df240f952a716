package com.fenvetro.toschart.example;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.SubscriptionProcessor;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.ChartRecord;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.SummaryRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.qdext.records.TradeRecord;
import com.fenvetro.toschart.central.PlaybackDataProvider;
import com.fenvetro.toschart.central.QDMarketCentral;
import com.fenvetro.toschart.generation.subscription.ConstantLiveParametersSupplier;
import com.fenvetro.toschart.generation.subscription.LiveParameters;
import com.fenvetro.toschart.generation.subscription.LiveParametersSupplier;
import com.fenvetro.toschart.generation.subscription.StreamCandleGenSubsProcessor;
import com.fenvetro.toschart.net.ChartRequest;
import com.fenvetro.toschart.net.ChartRequestException;
import com.fenvetro.toschart.net.ChartRequestProcessor;
import com.fenvetro.toschart.net.ChartResponse;
import com.fenvetro.toschart.net.ChartResponseListener;
import com.fenvetro.toschart.net.HistoryDataRequest;
import com.fenvetro.toschart.net.HistoryDataResponse;
import com.fenvetro.toschart.util.QDTool;
import com.fenvetro.util.Timing;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The host's playback: a QD stream whose subscriptions the generator answers with ticks stamped with the playback
 * clock, and the clock itself. Turning playback on starts the clock {@value #BACK_MILLIS} ms in the past; it then
 * runs {@value #SPEED} times faster than real time, so the chart replays the symbol's bars one after another.
 * History up to the clock comes from the chart-request server on the ticker; the generated ticks of a symbol are
 * shifted to continue from the close of that history, the symbol's price at the clock. A daily chart's playback
 * subscribes the symbol's Trade and Summary records: they are made from the same ticks, the day so far.
 */
public class ExamplePlayback implements PlaybackDataProvider {
    private static final Logging log = Logging.getLogging(ExamplePlayback.class);

    static final long BACK_MILLIS = 24 * 3600_000L;
    static final int SPEED = 60;
    private static final long TICK_MILLIS = 250;
    /**
     * The trades replayed in a day of the clock: one every {@value #TICK_MILLIS} ms, {@value #SPEED} times faster.
     */
    private static final double TRADES_PER_DAY = 24 * 3600_000.0 / (TICK_MILLIS * SPEED);
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final QDMarketCentral central;
    private final QDTicker ticker;
    private boolean playing;
    private long startedAt;
    /**
     * By base symbol, in this playback: the close of the newest history answered up to the clock.
     */
    private final Map<String, Double> clockPrices = new ConcurrentHashMap<>();
    /**
     * By base symbol, in this playback: what is added to the generated prices.
     */
    private final Map<String, Double> priceShifts = new ConcurrentHashMap<>();
    /**
     * By base symbol, in this playback: the trades replayed in a bar of the period of its history asked last.
     */
    private final Map<String, Double> tradesPerBar = new ConcurrentHashMap<>();
    /**
     * The history requests asked again in this playback, this class's own requests among them.
     */
    private final Set<String> askedRequests = ConcurrentHashMap.newKeySet();
    /**
     * By base symbol whose Trade record is subscribed: the agent that has the generator tick the symbol.
     */
    private final Map<String, QDAgent> dailyAgents = new ConcurrentHashMap<>();
    /**
     * By base symbol, the day of the clock so far: its open, high, low, volume and day id.
     */
    private final Map<String, double[]> days = new ConcurrentHashMap<>();

    private ExamplePlayback(QDMarketCentral central, QDTicker ticker) {
        this.central = central;
        this.ticker = ticker;
    }

    /**
     * Configures the central's playback mode with a generated stream and this clock.
     */
    public static void configure(QDMarketCentral central, QDTicker ticker) {
        ExamplePlayback playback = new ExamplePlayback(central, ticker);
        QDStream stream = QDFactory.getDefaultFactory().streamBuilder()
                .withScheme(ThinkorswimDataScheme.getInstance()).build();
        QDDistributor distributor = stream.distributorBuilder().build();
        LiveParametersSupplier live = new ConstantLiveParametersSupplier(new LiveParameters(
                LiveParametersSupplier.TickerState.USUAL_TICKS, TICK_MILLIS, 1000, 1, 60_000));
        new StreamCandleGenSubsProcessor(EXECUTOR, source -> distributor.process(playback.stamp(source)), live,
                ChartExample.GENERATORS, stream, Collections.emptyList()).startProcessing(distributor);
        new SubscriptionProcessor(EXECUTOR, QDContract.TICKER) {
            @Override
            protected void processAddedSubscription(RecordSource source) {
                for (RecordCursor cursor; (cursor = source.next()) != null; ) {
                    if (cursor.getRecord() == ChartRecord.getInstance()) {
                        playback.historyRequested(cursor.getDecodedSymbol());
                    }
                }
            }

            @Override
            protected void processRemovedSubscription(RecordSource source) {
            }
        }.startProcessing(ticker.distributorBuilder().build());
        new SubscriptionProcessor(EXECUTOR, QDContract.STREAM) {
            @Override
            protected void processAddedSubscription(RecordSource source) {
                for (RecordCursor cursor; (cursor = source.next()) != null; ) {
                    if (cursor.getRecord() == TradeRecord.getInstance()) {
                        playback.dailySubscribed(stream, cursor.getDecodedSymbol());
                    }
                }
            }

            @Override
            protected void processRemovedSubscription(RecordSource source) {
                for (RecordCursor cursor; (cursor = source.next()) != null; ) {
                    QDAgent agent = cursor.getRecord() == TradeRecord.getInstance()
                            ? playback.dailyAgents.remove(cursor.getDecodedSymbol()) : null;
                    if (agent != null) {
                        agent.close();
                    }
                }
            }
        }.startProcessing(stream.distributorBuilder().build());
        central.configurePlaybackMode(stream, playback);
    }

    /**
     * Has the generator tick the symbol, whose trades then also give its Trade and Summary records.
     */
    private void dailySubscribed(QDStream stream, String symbol) {
        QDAgent agent = stream.agentBuilder().build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.SUBSCRIPTION);
        TradeHistoryRecord.getInstance().subscribe(subscription, symbol);
        agent.setSubscription(subscription);
        agent.setRecordListener(provider -> provider.retrieve(new RecordBuffer(provider.getMode())));
        QDAgent old = dailyAgents.put(symbol, agent);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Adds the day so far, with the trade, as the symbol's Summary and Trade records.
     */
    private void addDay(RecordBuffer out, String symbol, double price, double size, long time) {
        int dayId = Timing.CST.getByTime(time).day_id;
        double[] day = days.compute(symbol,
                (s, d) -> d == null || d[4] != dayId ? new double[] {price, price, price, 0, dayId} : d);
        day[1] = Math.max(day[1], price);
        day[2] = Math.min(day[2], price);
        day[3] += size;
        int cipher = QDTool.getDefaultCodec().encode(symbol);
        RecordCursor summary = out.add(SummaryRecord.getInstance(), cipher, symbol);
        SummaryRecord.getInstance().setRawDayId(summary, dayId);
        SummaryRecord.getInstance().setDayOpenPrice(summary, day[0]);
        SummaryRecord.getInstance().setDayHighPrice(summary, day[1]);
        SummaryRecord.getInstance().setDayLowPrice(summary, day[2]);
        RecordCursor trade = out.add(TradeRecord.getInstance(), cipher, symbol);
        TradeRecord.getInstance().setRawDayId(trade, dayId);
        TradeRecord.getInstance().setLastTime(trade, time);
        TradeRecord.getInstance().setLastPrice(trade, price);
        TradeRecord.getInstance().setVolume(trade, day[3]);
    }

    /**
     * A chart request on the ticker: in playback, the answer to a history request up to the clock gives the symbol's
     * price at the clock.
     */
    private void historyRequested(String requestString) {
        ChartRequest request;
        try {
            request = ChartRequest.decodeFromString(requestString);
        } catch (ChartRequestException | RuntimeException e) {
            return; // not a request of the chart-request classes (e.g. LikeFolio's)
        }
        if (request instanceof HistoryDataRequest && central.isPlaybackMode() && askedRequests.add(requestString)) {
            askedRequests.add(request.encodeToString());
            CandleSymbol candleSymbol = CandleSymbol.valueOf(((HistoryDataRequest) request).getSymbolExpression());
            String symbol = candleSymbol.getBaseSymbol();
            DataRecord record = QDTool.findRecord(((HistoryDataRequest) request).getRecordName());
            long period = !(record instanceof BaseCandleRecord) ? 0
                    : CandleRecordUtil.detectPeriod((BaseCandleRecord) record, candleSymbol).getPeriodIntervalMillis();
            tradesPerBar.put(symbol, Math.max(1, period / (double) (TICK_MILLIS * SPEED)));
            new ChartRequestProcessor(ticker, request, response -> answered(symbol, response)).asynchRequest();
        }
    }

    private void answered(String symbol, ChartResponse response) {
        if (!(response instanceof HistoryDataResponse) || ((HistoryDataResponse) response).getResponseData() == null) {
            return;
        }
        RecordBuffer candles = QDTool.parseBytePacket(((HistoryDataResponse) response).getResponseData());
        RecordCursor last = null;
        for (RecordCursor cursor; (cursor = candles.next()) != null; ) {
            if (cursor.getRecord() instanceof BaseCandleRecord) {
                last = cursor;
            }
        }
        if (last != null) {
            clockPrices.put(symbol, ((BaseCandleRecord) last.getRecord()).getClose(last));
        }
    }

    /**
     * The records of the source at the playback time; trades shifted to continue from the symbol's price at the
     * clock, and left out until that price is known.
     */
    private RecordBuffer stamp(RecordSource source) {
        RecordBuffer stamped = new RecordBuffer(source.getMode());
        long time = getPlaybackTime();
        RecordCursor cursor;
        while ((cursor = source.next()) != null) {
            Double shift = 0.0;
            if (cursor.getRecord() instanceof TradeHistoryRecord) {
                TradeHistoryRecord trade = (TradeHistoryRecord) cursor.getRecord();
                double price = trade.getPrice(cursor);
                Double clockPrice = clockPrices.get(cursor.getDecodedSymbol());
                shift = clockPrice == null ? null
                        : priceShifts.computeIfAbsent(cursor.getDecodedSymbol(), s -> clockPrice - price);
            }
            if (shift == null) {
                continue;
            }
            RecordCursor copy = stamped.add(cursor);
            ((DataRecordImpl) copy.getRecord()).setTime(copy, time);
            if (copy.getRecord() instanceof TradeHistoryRecord) {
                TradeHistoryRecord trade = (TradeHistoryRecord) copy.getRecord();
                trade.setPrice(copy, trade.getPrice(copy) + shift);
                trade.setBid(copy, trade.getBid(copy) + shift);
                trade.setAsk(copy, trade.getAsk(copy) + shift);
                // the generator gives each tick a generated bar's volume (a bar of one tick): a replayed trade keeps
                // its share of a bar of the chart's period, and adds its share of the day to the day's volume, so a
                // replayed bar or day holds about a generated one's
                double size = trade.getSize(copy);
                trade.setSize(copy, size / tradesPerBar.getOrDefault(copy.getDecodedSymbol(), 1.0));
                if (dailyAgents.containsKey(copy.getDecodedSymbol())) {
                    addDay(stamped, copy.getDecodedSymbol(), trade.getPrice(copy), size / TRADES_PER_DAY, time);
                }
            }
        }
        return stamped;
    }

    /**
     * The playback clock: while playback is on, from {@value #BACK_MILLIS} ms before the moment it was turned on,
     * {@value #SPEED} times faster than real time, up to the current time.
     */
    @Override
    public synchronized long getPlaybackTime() {
        long now = System.currentTimeMillis();
        boolean on = central.isPlaybackMode();
        if (on && !playing) {
            startedAt = now;
            clockPrices.clear();
            priceShifts.clear();
            tradesPerBar.clear();
            askedRequests.clear();
            days.clear();
            log.info("Playback clock starts at " + new Date(now - BACK_MILLIS));
        }
        playing = on;
        return on ? Math.min(now, startedAt - BACK_MILLIS + (now - startedAt) * SPEED) : now;
    }

    @Override
    public void requestHistoryData(HistoryDataRequest request, ChartResponseListener listener) {
        new ChartRequestProcessor(ticker, request, listener).asynchRequest();
    }
}
