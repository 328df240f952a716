// Stand-in for the thinkScript engine's market data source over a QD history.
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.records.CandleRecord;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.qd.subscription.impl.HistorySubscriptionProcessor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * One QD history agent per candle subscription: subscribed since the begin date of the subscription, its data
 * handed to the listener of the subscription.
 */
public class QDLiveHistoryDataSource implements QDDataSource {
    private static final Logging log = Logging.getLogging(QDLiveHistoryDataSource.class);

    private final QDHistory history;
    private final HistorySubscriptionProcessor subscriptionProcessor;
    private final Map<TradeHistorySubscription, QDAgent> agents = new HashMap<>();

    public QDLiveHistoryDataSource(QDHistory history, HistorySubscriptionProcessor subscriptionProcessor) {
        this.history = history;
        this.subscriptionProcessor = subscriptionProcessor;
    }

    /** Whether the subscription names a symbol that can be requested. */
    public static boolean isSubscriptionSymbolValid(TradeHistorySubscription subscription) {
        String base = subscription.getBaseSymbol();
        return base != null && !base.trim().isEmpty() && subscription.getAggregationPeriod() != null;
    }

    public QDHistory getHistory() {
        return history;
    }

    @Override
    public boolean isHistoryConfigured() {
        return history != null;
    }

    /** The candle record of the period of a subscription. */
    protected static DataRecordImpl getRecord(TradeHistorySubscription subscription) {
        ChartAggregationPeriod period = subscription.getAggregationPeriod();
        return ChartAggregationPeriod.isPredefinedPeriod(period)
            ? CandleRecordUtil.getRecordByPeriod(period.getPeriod())
            : CandleRecord.getInstance();
    }

    @Override
    public synchronized void subscribe(TradeHistorySubscription subscription, RecordListener listener) {
        if (history == null) {
            log.warn("No history to subscribe " + subscription);
            return;
        }
        QDAgent old = agents.remove(subscription);
        if (old != null)
            old.close();
        QDAgent agent = history.agentBuilder().build();
        agents.put(subscription, agent);
        assignListener(listener, agent);
        subscriptionProcessor.subscribe(getRecord(subscription), subscription, agent);
    }

    /** Hands the data the agent receives to the listener. */
    protected void assignListener(RecordListener listener, QDAgent agent) {
        agent.setRecordListener(provider -> {
            RecordBuffer buffer = new RecordBuffer(RecordMode.FLAGGED_DATA);
            while (provider.retrieve(buffer)) {
                // retrieve everything available
            }
            if (!buffer.isEmpty())
                listener.recordsAvailable(buffer);
        });
    }

    @Override
    public void subscribeAll(RecordListenerFactory recordListenerFactory,
        Collection<TradeHistorySubscription> subscriptions)
    {
        for (TradeHistorySubscription subscription : subscriptions) {
            if (!isSubscriptionSymbolValid(subscription))
                throw new IllegalArgumentException("Can't subscribe for invalid symbol " + subscription);
            subscribe(subscription, recordListenerFactory.createRecordListener(subscription));
        }
    }

    @Override
    public synchronized void unsubscribe(TradeHistorySubscription subscription) {
        QDAgent agent = agents.remove(subscription);
        if (agent != null)
            agent.close();
        subscriptionProcessor.unsubscribe(subscription);
    }

    @Override
    public synchronized void closeAgents() {
        for (QDAgent agent : agents.values())
            agent.close();
        agents.clear();
    }
}
