/*
 * Drives thinkscript calculation for one chart by turning a subscription key into a main
 * subscription on the market central and rerunning the subclass's data converter whenever data
 * changes. update and setPlaybackMode go through internalUpdateNow. When the key needs completion,
 * that method completes it asynchronously on the executor before subscribe runs. subscribe sets up
 * the fake time calculator, data context, core API and main subscriber, refreshes the central's
 * subscriptions and calls calculateData. Central data callbacks, account and fundamentals
 * callbacks, and user info changes feed back into calculateData. A new secondary subscription sets
 * a flag, and the next calculation then refreshes the subscriptions once more.
 */
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.tos.thinkscript.functions.ScriptProperty;
import com.fenvetro.tos.thinkscript.qd.subscription.ISubscription;
import com.fenvetro.tos.thinkscript.qd.subscription.impl.MISubscription;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.SubscriptionListener;
import com.fenvetro.tos.thinkscript.runtime.TSDataListener;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.runtime.Timeline;
import com.fenvetro.toschart.aggregate.AggregationUtils;
import com.fenvetro.toschart.base.ExternalDataService;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.central.CorrectableTimeMachine;
import com.fenvetro.toschart.charttime.DefaultFakeTimeCalculator;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.HistoricalBarsState;
import com.fenvetro.toschart.core.MainSubscriber;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.portfolio.agent.AccountDataAgent;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsAgent;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationAgent;
import com.fenvetro.toschart.thinkscript.integration.ChartCoreApi;
import com.fenvetro.toschart.thinkscript.integration.ChartDataContext;
import com.fenvetro.toschart.thinkscript.integration.MarketDataLogic;
import com.fenvetro.toschart.thinkscript.integration.StrategyConfigurationProvider;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptBasedDataConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class contains common logic of thinkscript data calculation
 */
public abstract class AbstractTsCalculationAgent<M extends IndicatorModel> implements ThinkscriptCalculationAgent<M> {

    private final ChartMarketCentral central;

    private final MainSubscriber mainSubscriber;

    private final DefaultFakeTimeCalculator fakeTimeCalculator;

    private final SecondarySubscriptionListener secondarySubscriptionListener;

    private final IncomingDataListener incomingDataListener;

    private final Executor executor;

    protected final AccountDataAgent accountDataAgent;

    protected final StockFundamentalsAgent stockFundamentalsAgent;

    protected final ChartDataContext dataContext;

    protected final HistoricalBarsState historicalBarsState;

    protected final ChartCoreApi chartCoreApi;

    protected final MarketDataLogic dataLogic;

    private final UserInfoProvider userInfoProvider;

    private final Closeable userInfoListener;

    private final SubscriptionKeyCompletion subscriptionKeyCompletion;

    /**
     * Holds the key whose asynchronous completion is pending. A later update overwrites or clears
     * it, so the result of an earlier completion is dropped.
     */
    @Nullable
    private RegularSubscriptionKey ongoingCompletionKey;

    /**
     * Null until the first subscribe. isReadyForCalculation and the secondary listener treat null
     * as nothing being subscribed yet.
     */
    private MISubscription currentMainSubscription;

    /**
     * Written on the calling thread and, after key completion, on the executor thread.
     */
    protected volatile RegularSubscriptionKey currentSubscriptionKey;

    /**
     * Equals the historical bar count when the period supports past offsets, and 0 otherwise.
     */
    protected volatile int currentSubscriptionPastOffset;

    /**
     * Set by SecondarySubscriptionListener and cleared at the start of refreshSubscriptions.
     */
    private boolean newSecondarySubscriptionAvailable;

    protected AbstractTsCalculationAgent(
            ChartMarketCentral central,
            ExternalDataService externalDataService,
            ThinkscriptApi thinkscriptApi, StrategyConfigurationProvider strategyConfigurationProvider,
            Executor executor)
    {
        this(central, externalDataService, thinkscriptApi, strategyConfigurationProvider,
            executor, UserInfoProvider.VOID, SubscriptionKeyCompletion.VOID);
    }

    protected AbstractTsCalculationAgent(
        ChartMarketCentral central,
        ExternalDataService externalDataService,
        ThinkscriptApi thinkscriptApi,
        StrategyConfigurationProvider strategyConfigurationProvider,
        Executor executor,
        UserInfoProvider userInfoProvider,
        SubscriptionKeyCompletion subscriptionKeyCompletion) {

        this.central = central;
        // The fake time calculator is shared with MarketDataLogic, and subscribe reconfigures it
        // for each new key.
        fakeTimeCalculator = new DefaultFakeTimeCalculator();
        dataLogic = new MarketDataLogic(fakeTimeCalculator);
        accountDataAgent = externalDataService.createAccountDataAgent();
        // Account data changes recalculate only scripts that have portfolio functions. The next
        // callback does the same for stock fundamentals functions.
        accountDataAgent.setDataChangeCallback(this::recalculatePortfolioScripts);

        stockFundamentalsAgent = externalDataService.createStockFundamentalsAgent();
        stockFundamentalsAgent.setDataChangeCallback(this::recalculateStockFundamentalsScripts);

        chartCoreApi = new ChartCoreApi(thinkscriptApi, dataLogic, central, accountDataAgent,
            stockFundamentalsAgent, strategyConfigurationProvider);
        chartCoreApi.setPlaybackMode(central.isPlaybackMode());
        this.dataContext = new ChartDataContext(dataLogic);
        this.historicalBarsState = new HistoricalBarsState();

        this.userInfoProvider = userInfoProvider;
        // On a user info change, the new info is pushed to the core API and account data is reset
        // before the portfolio scripts rerun. close releases this listener.
        userInfoListener = userInfoProvider.addListener((event) -> {
            chartCoreApi.setUserInfo(userInfoProvider.getUserInfo());
            accountDataAgent.reset();
            recalculatePortfolioScripts();
        });

        this.mainSubscriber = new MainSubscriber(dataLogic);
        this.secondarySubscriptionListener = new SecondarySubscriptionListener();
        this.incomingDataListener = new IncomingDataListener();

        this.subscriptionKeyCompletion = subscriptionKeyCompletion;

        this.executor = executor;
    }

    public void recalculateExpansion() {
        dataLogic.checkExpansion();
    }

    protected abstract ThinkscriptBasedDataConverter getDataConverter();

    @Override
    public void setPlaybackMode(boolean playbackMode) {
        // Returns early only when playback is being turned off while the central is already out of
        // it. Turning playback on always resubscribes, even when it is already on.
        if (!playbackMode && !central.isPlaybackMode()) {
            return;
        }

        central.setPlaybackMode(playbackMode);
        // All subscriptions are closed and the current key is cleared, so the resubscribe below
        // sees a changed main subscription and reinitialises everything.
        central.closeAllSubscriptions();
        RegularSubscriptionKey previousSubscriptionKey = currentSubscriptionKey;
        currentSubscriptionKey = null;
        currentSubscriptionPastOffset = 0;
        getDataConverter().clean();
        if (previousSubscriptionKey != null) {
            // In playback the end time is captured now, before any asynchronous key completion.
            // Otherwise Long.MAX_VALUE lets subscribe read the time itself.
            internalUpdateNow(previousSubscriptionKey, playbackMode ? central.getTimeProvider().getTime() : Long.MAX_VALUE);
        }
    }

    @Override
    public void update(RegularSubscriptionKey subscriptionKey) {
        // Long.MAX_VALUE means there is no explicit end time, and subscribe replaces it with the
        // time provider's current time.
        internalUpdateNow(subscriptionKey, Long.MAX_VALUE);
    }

    private void prepareCentral() {
        central.setDataListener(incomingDataListener);
        // Removing before adding keeps repeated subscribe calls from leaving the same listener
        // registered more than once.
        central.getTimeMachineRepository().removeSubscriptionListener(secondarySubscriptionListener);
        central.getTimeMachineRepository().addSubscriptionListener(secondarySubscriptionListener);
    }

    private void internalUpdateNow(RegularSubscriptionKey subscriptionKey, long tillTimestamp) {
        if (!subscriptionKeyCompletion.isCompletionNeeded(subscriptionKey)) {
            // Clearing the pending key means that a completion still running for an earlier key is
            // ignored when it finishes.
            ongoingCompletionKey = null;
            subscribe(subscriptionKey, tillTimestamp);
            return;
        }
        ongoingCompletionKey = subscriptionKey;
        // The callback runs on the executor and subscribes only if no newer update has replaced
        // the key. For example, if key A needs completion and update(B) follows before A
        // completes, then A's completed key is discarded.
        subscriptionKeyCompletion.complete(subscriptionKey).thenAcceptAsync(key -> {
            if (subscriptionKey.equals(ongoingCompletionKey)) {
                ongoingCompletionKey = null;
                // Clearing the current key makes the completed key count as a new main
                // subscription, which forces a full reinit.
                currentSubscriptionKey = null;
                subscribe(key, tillTimestamp);
            }
        }, executor);
    }

    private void subscribe(RegularSubscriptionKey subscriptionKey, long tillTimestamp) {
        prepareCentral();

        // This must be computed before currentSubscriptionKey is overwritten two lines below.
        boolean isNewMainSubscription = isMainSubscriptionChanged(subscriptionKey);

        currentSubscriptionKey = subscriptionKey;
        getDataConverter().setKey(subscriptionKey);

        // The key's own till time wins over the argument. With both set to Long.MAX_VALUE the end
        // is now. If the key has a till time T, the end is T whatever was passed.
        long tillTime = tillTimestamp == Long.MAX_VALUE ? central.getTimeProvider().getTime() : tillTimestamp;
        tillTime = subscriptionKey.getTillTime() == Long.MAX_VALUE ? tillTime : subscriptionKey.getTillTime();
        //calculating beginDate, calculating bars count and current sequence and applying them

        long subscriptionBeginDate = subscriptionKey.getRange().getBeginDate(tillTime, subscriptionKey.getSymbol());

        fakeTimeCalculator.setChartData(subscriptionKey.getSymbol().getFullSymbol(), subscriptionKey.getPeriod());
        dataContext.updateSubscriptionParameters(subscriptionKey, subscriptionBeginDate);
        chartCoreApi.setKey(subscriptionKey);
        chartCoreApi.setUserInfo(userInfoProvider.getUserInfo());
        chartCoreApi.setPlaybackMode(central.isPlaybackMode());

        // The converter's historical bar count is calculated before historicalBarsState is read
        // for the offset and the shifted begin date.
        getDataConverter().calculateHistoricalBarsCount();
        currentSubscriptionPastOffset = getCorrectHistoricalOffset(subscriptionKey);

        // For periods without past-offset support, the begin date stays unshifted and the offset
        // is 0, so the two values below always agree.
        long shiftedBeginDate = calculateShiftedBeginDate(subscriptionBeginDate, subscriptionKey);
        mainSubscriber.updateSubscription(subscriptionKey, shiftedBeginDate, getCorrectHistoricalOffset(subscriptionKey));
        // Uses the key's own till time, which may be Long.MAX_VALUE, rather than the resolved
        // tillTime that was used for the begin date.
        currentMainSubscription = new MISubscription(subscriptionKey.getSymbol(), subscriptionKey.getPeriod(),
                shiftedBeginDate, subscriptionKey.getTillTime(), mainSubscriber);
        chartCoreApi.setBeginDate(shiftedBeginDate);


        //starting subscription
        if (isNewMainSubscription) {
            refreshSubscriptions();
            getDataConverter().reinitAll();
            accountDataAgent.reset();
            stockFundamentalsAgent.reset();
        }

        refreshSubscriptions();

        calculateData();
    }

    protected final void refreshSubscriptions() {
        // The flag is cleared before refreshing, so only secondary subscriptions seen afterwards
        // trigger another refresh from calculateData.
        newSecondarySubscriptionAvailable = false;
        List<ISubscription> miSubscriptions = new ArrayList<>();
        miSubscriptions.add(currentMainSubscription);

        central.shrinkSubscription(dataContext, miSubscriptions);

        TimeMachineSubscription tmSubscription = currentMainSubscription.getUnderlyingSubscription();
        TimeMachine mainTimeMachine = central.getTimeMachineRepository().getTimeMachine(tmSubscription);
        ITimeMachine currentTimeMachine = dataLogic.getMiData();
        // This is a reference comparison, so the main subscriber's data is swapped only when the
        // repository returns a different time machine instance.
        if (mainTimeMachine != currentTimeMachine) {
            mainSubscriber.updateMiData(mainTimeMachine);
        }
    }

    /**
     * True only after subscribe has created the main subscription and the central's repository
     * holds a time machine for it.
     */
    private boolean isReadyForCalculation() {
        if (currentMainSubscription != null) {
            TimeMachineSubscription key = currentMainSubscription.getUnderlyingSubscription();
            CorrectableTimeMachine timeMachine =
                    central.getTimeMachineRepository().getTimeMachine(key);
            return timeMachine != null;
        }
        return false;
    }

    @Override
    public void recalculateAll() {
        if (!isReadyForCalculation()) {
            return;
        }
        getDataConverter().resetAllScripts();
        calculateData();
    }

    private void recalculatePortfolioScripts() {
        recalculateScripts(ScriptProperty.HAS_PORTFOLIO_FUNCTIONS);
    }

    private void recalculateStockFundamentalsScripts() {
        recalculateScripts(ScriptProperty.HAS_STOCK_FUNDAMENTALS_FUNCTIONS);
    }

    @Override
    public void recalculateScripts(ScriptProperty prop) {
        if (!isReadyForCalculation()) {
            return;
        }
        // Resets only the scripts whose properties include prop; all other scripts keep their
        // state.
        getDataConverter().resetScriptsByCondition(s -> s.getScriptProperties().hasProperty(prop));
        calculateData();
    }

    protected final void calculateData() {
        // After the sequences update, a secondary subscription signalled meanwhile causes one more
        // refresh of the central's subscriptions.
        getDataConverter().updateSeqs(0);
        if (newSecondarySubscriptionAvailable && currentMainSubscription != null) {
            //refreshing subscribing
            refreshSubscriptions();
        }
    }

    protected final void reinitAndRecalculateData() {
        getDataConverter().reinitAll();
        calculateData();
    }

    /**
     * Returns true on the first key, or when the symbol, candle period or type differs. A change
     * of range or till time alone returns false, and subscribe then skips the reinit and agent
     * resets.
     */
    protected final boolean isMainSubscriptionChanged(RegularSubscriptionKey subscriptionKey) {
        if (currentSubscriptionKey == null) {
            return true;
        }
        boolean symbolChanged = !currentSubscriptionKey.getSymbol().equals(subscriptionKey.getSymbol());
        boolean candlePeriodChanged = !currentSubscriptionKey.getCandlePeriod()
                .equals(subscriptionKey.getCandlePeriod());
        boolean subscriptionTypeChanged = currentSubscriptionKey.getType() != subscriptionKey.getType();
        return symbolChanged || candlePeriodChanged || subscriptionTypeChanged;
    }

    protected Executor getExecutor() {
        return executor;
    }

    private long calculateShiftedBeginDate(long beginDate, @NotNull RegularSubscriptionKey subscriptionKey) {
        // Uses the same support check as getCorrectHistoricalOffset, so the shift and the offset
        // are either both applied or both skipped.
        if (AggregationUtils.isPastOffsetSupported(subscriptionKey.getPeriod().getPeriod())) {
            return TimeMachine.shiftBeginDate(subscriptionKey.getPeriod(), beginDate,
                historicalBarsState.getCurrent());
        } else {
            return beginDate;
        }
    }

    private int getCorrectHistoricalOffset(@NotNull RegularSubscriptionKey subscriptionKey) {
        if (AggregationUtils.isPastOffsetSupported(subscriptionKey.getPeriod().getPeriod())) {
            return historicalBarsState.getCurrent();
        } else {
            return 0;
        }
    }

    @Override
    public void close() {
        // The listeners are detached from the central before it is closed, and then the user info
        // listener is released and both data agents are reset.
        central.getTimeMachineRepository().removeSubscriptionListener(secondarySubscriptionListener);
        central.setDataListener(null);
        central.close();
        userInfoListener.close();
        accountDataAgent.reset();
        stockFundamentalsAgent.reset();
    }

    protected SubscriptionKeyCompletion getSubscriptionKeyCompletion() {
        return subscriptionKeyCompletion;
    }

    /**
     * Subscriptions other than the main one set the pending-refresh flag once, and further ones
     * are ignored until refreshSubscriptions clears it. The main subscription never sets the flag.
     */
    private class SecondarySubscriptionListener implements SubscriptionListener {
        public void onSubscription(TimeMachineSubscription subscription) {
            if (currentMainSubscription == null) {
                return;
            }
            TimeMachineSubscription mainSub = currentMainSubscription.getUnderlyingSubscription();
            if (!mainSub.equals(subscription)) {
                if (!newSecondarySubscriptionAvailable) {
                    newSecondarySubscriptionAvailable = true;
                    return;
                }
            }
        }

        public void onUnSubscription(TimeMachineSubscription subscription) {
            //nothing to do here
        }
    }

    /**
     * Incremental, corporate action and partial data changes recalculate. A full data change
     * reinitialises the converters first, and errors are ignored.
     */
    private class IncomingDataListener implements TSDataListener {
        public void onIncrementalChange(Timeline timeSequence) {
            calculateData();
        }

        public void onError(Timeline timeSequence) {
            //do nothing
        }

        public void onCorpActionsChange(Timeline timeSequence) {
            calculateData();
        }

        public void onDataChanged(Timeline timeSequence, int changedFrom) {
            calculateData();
        }

        public void onFullDataChange(Timeline timeSequence) {
            reinitAndRecalculateData();
        }
    }
}
