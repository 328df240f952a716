/*
 * Keeps at most one QD history subscription per account for trade executions, each served by its
 * own agent. createSubscription builds a portfolio-key symbol from the account and the symbol held
 * in the SubscriptionId. It subscribes from a start time that the SubscriptionId derives, and
 * attaches a TradeInfoRecordListener that forwards decoded executions to the TradeInfoListener.
 * The subscriptions map pairs each account with its SubscriptionId and agent, so needResubscribe
 * can compare ids and the close methods can release agents. setTradeInfoListener must be called
 * before createSubscription, because the listener is read only when an agent is created.
 */
package com.fenvetro.toschart.tradehistory.dataprovider;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.qdext.records.TradeExecutionHistoryRecord;
import com.fenvetro.tos.qdext.symbols.PortfolioKey;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.util.Pair;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TradeExecutionHistoryQDWrapper {

    /**
     * Maps each account id to the SubscriptionId used and the agent serving it; the agent is
     * closed whenever its entry is replaced or removed.
     */
    private final Map<Integer, Pair<SubscriptionId, QDAgent>> subscriptions;
    private final QdAgentProvider qdAgentProvider;
    private TradeInfoListener tradeInfoListener;

    public TradeExecutionHistoryQDWrapper(QdAgentProvider qdAgentProvider) {
        this.qdAgentProvider = qdAgentProvider;
        this.subscriptions = new HashMap<>();
    }

    public void setTradeInfoListener(TradeInfoListener tradeInfoListener) {
        this.tradeInfoListener = tradeInfoListener;
    }

    public void createSubscription(int accountId, SubscriptionId subscriptionId, long tillTime, CompositeCandleSymbol fullSymbol) {
        String symbol = subscriptionId.getFirst();
        String subscriptionSymbol = new PortfolioKey.Builder()
            .asAccountSubscription(accountId)
            .setPositionSymbol(symbol, false)
            .createRawSymbol();
        QDAgent agent = qdAgentProvider.createAgent();
        RecordBuffer recordBuffer = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);

        TradeExecutionHistoryRecord tradeExecutionHistoryRecord = TradeExecutionHistoryRecord.getInstance();
        // The history subscription starts from this time, which the SubscriptionId computes from
        // tillTime and the symbol.
        long startTime = subscriptionId.getSecond().getBeginDate(tillTime, fullSymbol);
        tradeExecutionHistoryRecord.subscribe(recordBuffer, subscriptionSymbol, startTime);

        // A listener set after this call is not attached to this agent.
        if (tradeInfoListener != null) {
            agent.setRecordListener(
                new TradeInfoRecordListener(tradeExecutionHistoryRecord, tradeInfoListener, accountId));
        }
        agent.setSubscription(recordBuffer);
        // The new agent is subscribed before the previous agent for the same account is closed.
        Pair<SubscriptionId, QDAgent> prevSubscription = subscriptions.put(accountId, new Pair<>(subscriptionId, agent));
        if (prevSubscription != null) {
            prevSubscription.getSecond().close();
        }
    }

    /**
     * Returns true when the account has no subscription or its stored SubscriptionId is not equal
     * to the given one.
     */
    public boolean needResubscribe(int accountId, SubscriptionId possibleSubscription) {
        Pair<SubscriptionId, QDAgent> subscription = subscriptions.get(accountId);
        return subscription == null || !subscription.getFirst().equals(possibleSubscription);
    }

    /**
     * Closes and drops every account that is not in selectedAccounts, and returns those ids; an
     * empty set closes all of them. The ids are gathered first, so the map is not changed while
     * its key set is being iterated.
     */
    public Collection<Integer> closeObsoleteSubscriptions(Set<Integer> selectedAccounts) {
        Set<Integer> obsoleteSubscriptionIds = getObsoleteSubscriptionIds(selectedAccounts);
        for (Integer obsoleteSubscriptionId : obsoleteSubscriptionIds) {
            Pair<SubscriptionId, QDAgent> agent = subscriptions.remove(obsoleteSubscriptionId);
            agent.getSecond().close();
        }
        return obsoleteSubscriptionIds;
    }

    private Set<Integer> getObsoleteSubscriptionIds(Set<Integer> selectedAccounts) {
        final Set<Integer> result = new HashSet<>();
        for (Integer accountId : subscriptions.keySet()) {
            if (!selectedAccounts.contains(accountId)) {
                result.add(accountId);
            }
        }
        return result;
    }

    public void closeAllSubscriptions() {
        for (Pair<SubscriptionId, QDAgent> agentPair : subscriptions.values()) {
            agentPair.getSecond().close();
        }
        subscriptions.clear();
    }

    public boolean hasNoSubscriptions() {
        return subscriptions.isEmpty();
    }

}
