/*
 * Feeds per-account trade executions into chart items as two object sequences, one of buy lists
 * and one of sell lists, bound to a price subgraph's storage agent. Trades arrive from the QD
 * wrapper through onTradeInfoUpdate and are kept per account in concurrent maps, while bar times
 * arrive through baseDataChanged. updateData sorts every stored trade into the bar whose time span
 * contains it, rewrites both sequences and requests a buffer update. Settings, selected-account
 * and symbol changes reopen or close the wrapper's subscriptions before this regrouping. Closing a
 * registration closes the listeners, the agent and all subscriptions.
 */
package com.fenvetro.toschart.tradehistory.dataprovider;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.base.UserInfoEvent;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.LongSeq;
import com.fenvetro.toschart.core.dataprovider.MapObjectSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectSeq;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.toschart.tradehistory.api.TradeExecutionHistoryKey;
import com.fenvetro.toschart.tradehistory.api.TradeInfo;
import com.fenvetro.toschart.tradehistory.model.SettingsChangeEvent;
import com.fenvetro.toschart.tradehistory.model.TradeHistoryMixinModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

public class TradeExecutionHistoryDataProvider<I extends IndicatorModel>
    implements AdditionalDataProvider<I>, AdditionalDataProviderLoopbacks, TradeInfoListener
{
    private final TradeExecutionHistoryQDWrapper qdWrapper;
    private final UserInfoProvider userInfoProvider;
    private final TradeHistoryMixinModel mixinModel;
    private final BufferTrigger bufferTrigger;
    private final RegularSubscriptionProvider symbolProvider;
    private final List<Closeable> listenerClosers;

    /**
     * Latest trades per account id; each update replaces an account's whole collection rather than
     * merging into it.
     */
    private final Map<Integer, Collection<TradeInfo>> allAccountsBuy = new ConcurrentHashMap<>();
    /**
     * Index i holds the trades of chart item i; updateBoundData rebuilds it from the maps.
     */
    private final MutableObjectSeq<List<TradeInfo>> buySeq = new MapObjectSeq<>();
    private final Map<Integer, Collection<TradeInfo>> allAccountsSell = new ConcurrentHashMap<>();
    private final MutableObjectSeq<List<TradeInfo>> sellSeq = new MapObjectSeq<>();

    /**
     * Bar count and bar start times from the last baseDataChanged; they are written on the
     * caller's thread and read later on the Swing thread.
     */
    private int itemsCount;
    private LongSeq itemsTime;

    public TradeExecutionHistoryDataProvider(TradeExecutionHistoryQDWrapper qdWrapper,
        UserInfoProvider userInfoProvider, BufferTrigger bufferTrigger, TradeHistoryMixinModel mixinModel,
        RegularSubscriptionProvider symbolProvider)
    {
        this.qdWrapper = qdWrapper;
        qdWrapper.setTradeInfoListener(this);
        this.userInfoProvider = userInfoProvider;
        this.mixinModel = mixinModel;
        this.bufferTrigger = bufferTrigger;
        this.symbolProvider = symbolProvider;

        listenerClosers = new ArrayList<>();
        // No bar times are known yet at construction, so this call clears both sequences.
        updateBoundData();

    }

    /**
     * The interval is half-open, so a trade stamped exactly at next belongs to the following bar.
     */
    private static boolean isInCurrentChartItem(TradeInfo tradeInfo, long current, long next) {
        long tradeTime = tradeInfo.getTime();
        return tradeTime >= current && tradeTime < next;
    }

    @Override
    public CloseableValue<AdditionalDataProviderLoopbacks> register(DataStorageAgent agent, SubgraphModel<I> subgraphModel) {
        // Only a subgraph with a SYMBOL indicator gets listeners and bound sequences; any other
        // subgraph gets a value created with no close handler.
        for (I indicator : subgraphModel.getIndicators()) {
            if (indicator.getType() == IndicatorType.SYMBOL) {
                // Each price-subgraph registration adds another set of listeners to the shared
                // closer list, and the close handler closes and clears all of them.
                initListeners();
                agent.bind(TradeExecutionHistoryKey.BUY.getKey(), buySeq);
                agent.bind(TradeExecutionHistoryKey.SELL.getKey(), sellSeq);
                // Closing also closes every wrapper subscription and drops all stored trades.
                return new CloseableValue<AdditionalDataProviderLoopbacks>(this, () -> {
                    agent.close();
                    listenerClosers.forEach(Closeable::close);
                    listenerClosers.clear();
                    closeAllSubscriptions();
                });
            }
        }
        return new CloseableValue<>(this);
    }

    @Override
    public void baseDataChanged(int count, LongSeq timeSeq) {
        itemsCount = count;
        itemsTime = timeSeq;

        // The subscription refresh and regrouping are deferred to the Swing thread and skipped
        // while history is hidden.
        SwingUtilities.invokeLater(() -> {
            if (mixinModel.isShowTradeHistory()) {
                updateAllSubscriptions();
                updateData();
            }
        });
    }

    private void updateAllSubscriptions() {
        // The wrapper closes subscriptions for accounts that are no longer selected, and the ids
        // it returns have their stored trades dropped.
        Set<Integer> selectedAccounts = userInfoProvider.getUserInfo().getSelectedAccountIds();
        deleteLocalData(qdWrapper.closeObsoleteSubscriptions(selectedAccounts));

        CompositeCandleSymbol fullSymbol = symbolProvider.getSubscriptionKey().getSymbol();
        String symbol = fullSymbol.getBaseSymbol();
        ChartRange currentRange = symbolProvider.getSubscriptionKey().getRange();
        long tillTime = symbolProvider.getSubscriptionKey().getTillTime();
        // The resubscribe decision uses only the account and this base-symbol-and-range id; the
        // till time and the full composite symbol are supplied only when a subscription is
        // created.
        SubscriptionId possibleSubscriptionId = new SubscriptionId(symbol, currentRange);

        selectedAccounts.stream()
            .filter(accountId -> qdWrapper.needResubscribe(accountId, possibleSubscriptionId))
            .forEach(accountId -> {
                // Old trades are dropped before resubscribing so that executions from the previous
                // symbol or range are not grouped in.
                deleteLocalData(accountId);
                // An open-ended till time of Long.MAX_VALUE is replaced by the current wall-clock
                // time, so a live chart subscribes up to now.
                long till = tillTime == Long.MAX_VALUE ? System.currentTimeMillis() : tillTime;
                qdWrapper.createSubscription(accountId, possibleSubscriptionId, till, fullSymbol);
            });

    }

    private void deleteLocalData(int accountId) {
        allAccountsBuy.remove(accountId);
        allAccountsSell.remove(accountId);
    }

    private void deleteLocalData(Collection<Integer> accountIds) {
        for (int accountId : accountIds) {
            allAccountsBuy.remove(accountId);
            allAccountsSell.remove(accountId);
        }
    }

    protected void updateData() {
        updateBoundData();
        bufferTrigger.needBufferUpdate();
    }

    private void updateBoundData() {
        updateBoundData(allAccountsSell, sellSeq);
        updateBoundData(allAccountsBuy, buySeq);
    }

    private void updateBoundData(Map<Integer, Collection<TradeInfo>> allAccountsInfo,
        MutableObjectSeq<List<TradeInfo>> dataSeq)
    {
        // Any missing input clears the sequence: no trades, no bars, no bar times yet, or no
        // active subscriptions.
        if (allAccountsInfo.isEmpty() || itemsCount == 0 || itemsTime == null || qdWrapper.hasNoSubscriptions()) {
            dataSeq.clear();
        } else {
            // Trades from all stored accounts are merged, so a bar shows the trades of every
            // account together.
            List<TradeInfo> overallRecordsList = new ArrayList<>();
            for (Collection<TradeInfo> accountInfo : allAccountsInfo.values()) {
                overallRecordsList.addAll(accountInfo);
            }

            // Each bar scans the whole merged list, so the cost grows with the number of bars
            // times the number of trades.
            for (int i = 0; i < itemsCount; i++) {
                long current = itemsTime.getValue(i);
                // Bar i spans from its own start to the next bar's start; for example, with bars
                // at 100, 200 and 300, a trade at 150 goes to bar 0 and one at 200 goes to bar 1.
                long next = itemsTime.getValue(i + 1);

                List<TradeInfo> currentItemData = new ArrayList<>();

                for (TradeInfo tradeInfo : overallRecordsList) {
                    if (isInCurrentChartItem(tradeInfo, current, next)) {
                        currentItemData.add(tradeInfo);
                    }
                }
                dataSeq.addTillEnd(i, currentItemData);
            }
        }
    }

    private void initListeners() {
        // Only a change of the show flag matters here, and the reaction runs later on the Swing
        // thread.
        Closeable settingsCloser = mixinModel.addSettingsChangeListener(event -> {
            if (event == SettingsChangeEvent.SHOW_CHANGE) {
                SwingUtilities.invokeLater(new SettingsChangeAction());
            }
        });
        listenerClosers.add(settingsCloser);

        // A change of selected accounts triggers the same reaction as a change of the show flag.
        Closeable userInfoCloser = userInfoProvider.addListener(event -> {
            if (event == UserInfoEvent.SELECTED_ACCOUNT_CHANGED) {
                SwingUtilities.invokeLater(new SettingsChangeAction());
            }
        });
        listenerClosers.add(userInfoCloser);

        Closeable symbolChangeCloser = symbolProvider.addSymbolChangeListener(this::symbolChangeEvent);
        listenerClosers.add(symbolChangeCloser);
    }

    /**
     * Runs directly on the thread that delivers the symbol change, without invokeLater, and does
     * nothing while history is hidden.
     */
    private void symbolChangeEvent(String symbol) {
        if (mixinModel.isShowTradeHistory()) {
            updateAllSubscriptions();
            updateData();
        }
    }

    /**
     * Stored trades are cleared together with the subscriptions, so the next regrouping leaves
     * every bar empty.
     */
    private void closeAllSubscriptions() {
        qdWrapper.closeAllSubscriptions();
        allAccountsBuy.clear();
        allAccountsSell.clear();
    }

    @Override
    public void onTradeInfoUpdate(int accountId, Collection<TradeInfo> buyInfo, Collection<TradeInfo> sellInfo) {
        // The account's trades are replaced in the concurrent maps, and regrouping is then queued
        // on the Swing thread.
        allAccountsBuy.put(accountId, buyInfo);
        allAccountsSell.put(accountId, sellInfo);

        SwingUtilities.invokeLater(this::updateData);
    }

    /**
     * Shared reaction to show-flag and account changes: it reopens subscriptions when history is
     * shown and closes them all when hidden. It regroups in both cases, so hiding history clears
     * the sequences.
     */
    private class SettingsChangeAction implements Runnable {
        @Override
        public void run() {
            if (mixinModel.isShowTradeHistory()) {
                updateAllSubscriptions();
            } else {
                closeAllSubscriptions();
            }
            updateData();
        }
    }
}
