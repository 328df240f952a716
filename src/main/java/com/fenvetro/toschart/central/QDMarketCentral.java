/*
 * Chart market central backed by QD. The factory builds a shared time-machine repository, a
 * history subscription processor, a client delay timer and a playback data source, plus an
 * external subscriber. That subscriber's listener factory creates a DataProcessor for each
 * subscription, which feeds a MarketDataProcessor over the repository. setCollectors later swaps
 * in a playback source built from a real ticker and history and moves the live subscriptions onto
 * it.
 */
package com.fenvetro.toschart.central;

import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.tos.thinkscript.qd.IMarketDataProcessor;
import com.fenvetro.tos.thinkscript.qd.TradeHistorySubscriptionBuilder;
import com.fenvetro.tos.thinkscript.qd.subscription.MarketDataProcessor;
import com.fenvetro.tos.thinkscript.qd.subscription.impl.HistorySubscriptionProcessor;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineRepository;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.SecondaryParameterCollector;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class QDMarketCentral extends ChartMarketCentral {

    public static final int VISIBLE_BARS_MAX_AMOUNT = 8000;

    private final ClientDelayTimer clientDelayTimer;
    private final QDExternalSubscriber externalSubscription;
    private final HistorySubscriptionProcessor subscriptionProcessor;
    private final IMarketDataProcessor dataProcessor;
    private final Executor dataHandlingExecutor;

    private QDMarketCentral (
        Executor dataHandlingExecutor,
        UITimeMachineBuilder builder,
        TimeMachineRepository<CorrectableTimeMachine> timeMachineRepository,
        QDExternalSubscriber externalSubscription,
        HistorySubscriptionProcessor subscriptionProcessor,
        QDPlaybackDataSource playbackCentral,
        ClientDelayTimer clientDelayTimer,
        TradeHistorySubscriptionBuilder subscriptionBuilder,
        RMIClient rmiClient
    ) {
        super(builder, timeMachineRepository, externalSubscription, playbackCentral, subscriptionBuilder, rmiClient);
        this.dataHandlingExecutor = dataHandlingExecutor;
        this.externalSubscription = externalSubscription;
        this.subscriptionProcessor = subscriptionProcessor;
        // A separate MarketDataProcessor from the one createCentral gives the DataProcessor
        // listeners, but it wraps the same repository.
        this.dataProcessor = new MarketDataProcessor(timeMachineRepository);
        this.clientDelayTimer = clientDelayTimer;
    }

    public static QDMarketCentral createCentral(
        ChartContext context,
        ExecutorService executor,
        RMIClient rmiClient
    ) {
        UITimeMachineBuilder builder = new UITimeMachineBuilder(context);
        TimeMachineRepository<CorrectableTimeMachine> timeMachineRepository = new TimeMachineRepository<>();
        HistorySubscriptionProcessor processor = new HistorySubscriptionProcessor();
        ClientDelayTimer timer = new ClientDelayTimer();
        // Created without ticker or history; setCollectors replaces it with a source that has
        // both.
        QDPlaybackDataSource playbackCentral =
            new QDPlaybackDataSource(executor, null, null, processor, timer);
        MarketDataProcessor dataProcessor = new MarketDataProcessor(timeMachineRepository);
        QDExternalSubscriber externalSubscription = new QDExternalSubscriber(
            playbackCentral, (subscription -> new DataProcessor(subscription, dataProcessor, timer)));
        TradeHistorySubscriptionBuilder subscriptionBuilder = (subscription, dataContext) ->
            SecondaryParameterCollector.collectParameters(context, dataContext, subscription);

        return new QDMarketCentral(
            executor, builder, timeMachineRepository, externalSubscription,
            processor, playbackCentral, timer, subscriptionBuilder, rmiClient);
    }

    /**
     * Same as the three-argument factory, then installs the given ticker and history at once.
     */
    public static QDMarketCentral createCentral(
        ChartContext context,
        QDTicker ticker,
        QDHistory history,
        ExecutorService executor,
        RMIClient rmiClient
    ) {
        QDMarketCentral central = createCentral(
            context, executor, rmiClient);
        central.setCollectors(ticker, history);

        return central;
    }

    public void configurePlaybackMode(QDStream stream, PlaybackDataProvider dataProvider) {
        getCurrentPlaybackCentral().configurePlaybackMode(stream, dataProvider);
    }

    /**
     * The new source is installed as the current playback central before subscriptions are moved
     * onto it, so agents requested after the switch come from its history.
     */
    public synchronized void setCollectors(QDTicker ticker, QDHistory history) {
        QDPlaybackDataSource newCentral
            = new QDPlaybackDataSource(dataHandlingExecutor, ticker, history, subscriptionProcessor, clientDelayTimer);
        updatePlaybackCentral(newCentral);
        externalSubscription.replaceChartCentralAndCloseCurrent(newCentral);
    }
}
