/*
 * Routes trade-history subscriptions to the inherited live path, or, while playback is on, to QD
 * agents on a configured stream whose records feed the live ticker factory. Call
 * configurePlaybackMode with a non-null stream and provider before enablePlayback, which throws
 * otherwise. After that, getTime reports the provider's playback clock instead of the system
 * clock. The agents map, the playbackMode flag and the per-agent consumer counts are plain fields
 * with no locking. Incoming records are processed on dataHandlingExecutor.
 */
package com.fenvetro.toschart.central;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.RecordProcessor;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.records.CandleRecord;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.qd.QDLiveHistoryDataSource;
import com.fenvetro.tos.thinkscript.qd.RecordListenerFactory;
import com.fenvetro.tos.thinkscript.qd.subscription.ISubscription;
import com.fenvetro.tos.thinkscript.qd.subscription.SubscriptionProcessor;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.qd.subscription.impl.HistorySubscriptionProcessor;
import com.fenvetro.tos.thinkscript.qd.subscription.impl.MISubscription;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.tos.util.TimeProvider;
import com.fenvetro.toschart.net.ChartRequest;
import com.fenvetro.toschart.net.ChartResponseListener;
import com.fenvetro.toschart.net.HistoryDataRequest;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NonNls;

/**
 * History data source that can be switched into playback mode.
 *
 * Outside of playback mode subscriptions are handled by {@link QDLiveHistoryDataSource}.
 * In playback mode each subscription is served by a playback agent created on the configured stream;
 * agents are shared by subscriptions with the same base symbol and intraday flag and are closed
 * after the last subscriber is removed. Stream data is passed to the live ticker factory,
 * and history requests are forwarded through the chart request factory unless RMI playback is used.
 */
@NonNls
public class QDPlaybackDataSource extends QDLiveHistoryDataSource implements TimeProvider {
    private static final Logging log = Logging.getLogging(QDPlaybackDataSource.class);

    private static final String LAX_TOSCHART_RMI_PLAYBACK = "lax.toschart.rmi.playback";

    /**
     * Read once when the class loads. It is true only when the property equals "true" in any
     * letter case, and false when the property is unset or reading it is denied.
     */
    public static final boolean RMI_PLAYBACK = getProperty(LAX_TOSCHART_RMI_PLAYBACK);

    /**
     * Keyed by base symbol and intraday flag. Two intraday periods on one symbol share an agent,
     * while a daily and an intraday subscription on that symbol get separate agents.
     */
    private final Map<PlaybackAgentKey, PlaybackAgent> agents = new HashMap<>();
    private boolean playbackMode;
    private QDStream playbackStream;
    private PlaybackDataProvider playBackDataProvider;
    private final SubscriptionProcessor streamSubscriptionProcessor = new StreamSubscriptionProcessor();
    private final ClientLiveTickerFactory liveTickerFactory;
    private final ChartRequestFactory chartRequestFactory = new ChartRequestFactory();
    private final ClientDelayTimer delayTimer;
    private final Executor dataHandlingExecutor;

    /**
     * A SecurityException gives false and is logged only in unit-test mode, so a restricted
     * environment silently falls back to non-RMI playback.
     */
    private static boolean getProperty(String propertyName) {
        try {
            return ("true".equalsIgnoreCase(System.getProperty(propertyName)));
        } catch (SecurityException se) {
            if (UnitTestState.testMode) {
                log.error(se.getMessage(), se);
            }
            return false;
        }
    }

    public QDPlaybackDataSource(Executor dataHandlingExecutor, QDTicker ticker, QDHistory history,
        HistorySubscriptionProcessor historySubscriptionProcessor, ClientDelayTimer delayTimer)
    {
        super(history, historySubscriptionProcessor);
        this.dataHandlingExecutor = dataHandlingExecutor;
        this.delayTimer = delayTimer;
        chartRequestFactory.setTicker(ticker);
        liveTickerFactory = new ClientLiveTickerFactory(dataHandlingExecutor);
    }

    public QDPlaybackDataSource(QDTicker ticker, QDHistory history) {
        // A single-thread executor, so all record processing for this source runs serially on one
        // named thread.
        this(Executors.newSingleThreadExecutor(new NamedThreadFactory("QD_Playback")),
            ticker, history, new HistorySubscriptionProcessor(), new ClientDelayTimer());
    }

    @Override
    public void subscribe(TradeHistorySubscription subscription, RecordListener listener) {
        if (isPlaybackEnabled()) {
            createPlaybackAgent(subscription, listener);
        } else {
            super.subscribe(subscription, listener);
            // In live mode, each subscription is followed by a forced delay-timer update; the
            // playback path skips it.
            delayTimer.forceUpdate();
        }
    }

    @Override
    public void subscribeAll(RecordListenerFactory recordListenerFactory,
        Collection<TradeHistorySubscription> subscriptions)
    {
        if (isPlaybackEnabled())
            recreateAllPlaybackAgents(recordListenerFactory, subscriptions);
        else {
            super.subscribeAll(recordListenerFactory, subscriptions);
            delayTimer.forceUpdate();
        }
    }

    /**
     * Each batch is copied into a pooled buffer, handed to the listener and then released, so a
     * listener must not keep the buffer after recordsAvailable returns.
     */
    protected void assignListener(final RecordListener listener, QDAgent agent) {
        new RecordProcessor(dataHandlingExecutor) {
            protected void process(RecordSource source) {
                final RecordBuffer buffer = RecordBuffer.getInstance(source.getMode());
                buffer.process(source);
                listener.recordsAvailable(buffer);
                buffer.release();
            }
        }.startProcessing(agent);
    }

    public boolean isPlaybackEnabled() {
        return playbackMode;
    }

    public void enablePlayback() {
        // Both must have been supplied through configurePlaybackMode first; a second call while
        // already on is a no-op.
        if (playbackStream == null || playBackDataProvider == null)
            throw new IllegalStateException("Playback stream or playback data provider not defined!");
        if (!playbackMode) {
            playbackMode = true;
            log.info("Playback mode started.");
        }
    }

    public void disablePlayback() {
        if (playbackMode) {
            playbackMode = false;
            // Cached summary data is dropped only on an actual on-to-off switch, so repeated calls
            // do not clear it again.
            liveTickerFactory.clearSummaryData();
            log.info("Playback mode finished.");
        }
    }

    @Override
    public long getTime() {
        // Relies on enablePlayback having checked that the provider is set.
        return playbackMode ? playBackDataProvider.getPlaybackTime() : System.currentTimeMillis();
    }

    @Override
    public void closeAgents() {
        super.closeAgents();
        // After the inherited agents close, every shared playback agent is closed and the map is
        // cleared so later subscriptions build fresh agents. Ticker subscriptions are then closed
        // and outstanding chart requests cancelled.
        for (PlaybackAgent agent : agents.values())
            agent.qdAgent.close();
        agents.clear();
        liveTickerFactory.closeAllSubscriptions();
        chartRequestFactory.cancelAllRequests();
    }

    @Override
    public void unsubscribe(TradeHistorySubscription subscription) {
        // The inherited unsubscribe always runs first; a subscription with no playback agent under
        // its key returns right after it.
        super.unsubscribe(subscription);
        PlaybackAgent agent = agents.get(PlaybackAgentKey.create(subscription));
        if (agent == null)
            return;
        closeAgentIfNoMoreConsumers(agent, subscription);
        // For MISubscription, the pending chart request is looked up before the ticker
        // subscription is closed, then cancelled.
        if (subscription instanceof MISubscription) {
            ChartRequest request = liveTickerFactory
                .getRequestForSubscription(((MISubscription) subscription));
            chartRequestFactory.cancelRequest(request);
            liveTickerFactory.closeSubscription(((MISubscription) subscription));
            streamSubscriptionProcessor.unsubscribe(subscription);
        }
    }

    /**
     * Null arguments are accepted only while playback is off. Without RMI playback, the provider
     * is wrapped so time still comes from it, but history requests run asynchronously through
     * chartRequestFactory.
     */
    public void configurePlaybackMode(QDStream stream, PlaybackDataProvider dataProvider) {
        if (playbackMode && (stream == null || dataProvider == null))
            throw new IllegalArgumentException("Stream or data provider cannot be null while playback mode active!");
        this.playbackStream = stream;
        if (RMI_PLAYBACK)
            playBackDataProvider = dataProvider;
        else {
            playBackDataProvider = new PlaybackDataProvider() {
                @Override
                public long getPlaybackTime() {
                    return dataProvider.getPlaybackTime();
                }

                @Override
                public void requestHistoryData(final HistoryDataRequest historyRequest,
                    final ChartResponseListener responseListener)
                {
                    chartRequestFactory.createAndRunAsynchRequest(historyRequest, responseListener);
                }
            };
        }
    }

    private void recreateAllPlaybackAgents(RecordListenerFactory recordListenerFactory,
        Collection<TradeHistorySubscription> subscriptions)
    {
        // A listener is created before the symbol check, and the first invalid symbol throws,
        // leaving agents for earlier subscriptions already created.
        for (TradeHistorySubscription subscription : subscriptions) {
            RecordListener listener = recordListenerFactory.createRecordListener(subscription);
            if (!isSubscriptionSymbolValid(subscription))
                throw new IllegalArgumentException("Can't subscribe for invalid symbol");
            createPlaybackAgent(subscription, listener);
        }
    }

    private void createPlaybackAgent(TradeHistorySubscription subscription, RecordListener dataListener) {
        // Predefined periods map to a period-specific record, which may be null and then makes the
        // call return with nothing subscribed; custom periods use the generic candle record.
        ChartAggregationPeriod period = subscription.getAggregationPeriod();
        DataRecordImpl candleRecord = ChartAggregationPeriod.isPredefinedPeriod(period)
            ? CandleRecordUtil.getRecordByPeriod(period.getPeriod())
            : CandleRecord.getInstance();
        if (candleRecord == null) // no record for this period
            return;
        PlaybackAgent agent = agents.get(PlaybackAgentKey.create(subscription));
        // The stream subscription is set only when an agent is first built, using the record of
        // that first subscription. For example, intraday 1-minute then 5-minute on one symbol
        // build one agent with consumersNum 2.
        if (agent == null) {
            if (playbackStream == null)
                throw new IllegalStateException("Qd stream not initialized!");
            QDAgent qdAgent = playbackStream.agentBuilder().build();
            agent = new PlaybackAgent(qdAgent);
            addAgent(subscription, agent);
            streamSubscriptionProcessor.subscribe(candleRecord, subscription, qdAgent);
            // Stream records go to the live ticker factory, not straight to the listener; the
            // listener is attached below through createSubscription.
            new RecordProcessor(dataHandlingExecutor) {
                @Override
                protected void process(RecordSource source) {
                    liveTickerFactory.processStreamData(source);
                }
            }.startProcessing(qdAgent);
        }
        liveTickerFactory.createSubscription(subscription, dataListener, playBackDataProvider);
        agent.consumersNum++;
    }

    /**
     * The key comes from the subscription passed to accept's callback; the AtomicReference only
     * carries it out of the lambda.
     */
    private void addAgent(ISubscription subscription, PlaybackAgent agent) {
        final AtomicReference<PlaybackAgentKey> keyRef = new AtomicReference<>();
        subscription.accept(subs -> keyRef.set(PlaybackAgentKey.create(subs)));
        agents.put(keyRef.get(), agent);
    }

    private void closeAgentIfNoMoreConsumers(PlaybackAgent agent, TradeHistorySubscription subscription) {
        // A count of 2 drops to 1 and the agent stays; 1 drops to 0, closing the agent and
        // removing its map entry.
        agent.consumersNum--;
        if (agent.consumersNum == 0) {
            agent.qdAgent.close();
            agents.remove(PlaybackAgentKey.create(subscription));
        }
    }

    /**
     * Equality and hash use both fields; baseSymbol must be non-null, since equals and hashCode
     * dereference it.
     */
    private static class PlaybackAgentKey {
        private final String baseSymbol;
        private final boolean isIntraday;

        private PlaybackAgentKey(String baseSymbol, boolean intraday) {
            this.baseSymbol = baseSymbol;
            isIntraday = intraday;
        }

        private static PlaybackAgentKey create(TradeHistorySubscription subscription) {
            return new PlaybackAgentKey(subscription.getBaseSymbol(),
                subscription.getAggregationPeriod().isIntraday());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            PlaybackAgentKey that = (PlaybackAgentKey) o;

            if (isIntraday != that.isIntraday)
                return false;
            return baseSymbol.equals(that.baseSymbol);
        }

        @Override
        public int hashCode() {
            int result = baseSymbol.hashCode();
            result = 31 * result + (isIntraday ? 1 : 0);
            return result;
        }
    }

    /**
     * Pairs a shared QD agent with the number of subscriptions currently served by it.
     */
    private static class PlaybackAgent {
        private final QDAgent qdAgent;
        private int consumersNum;

        private PlaybackAgent(QDAgent qdAgent) {
            this.qdAgent = qdAgent;
        }
    }
}
