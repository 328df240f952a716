// Stand-in for the thinkScript engine's source of market data from QD.
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;

import java.util.Collection;

/**
 * Subscribes candle subscriptions to QD and hands the received records to a listener per subscription.
 */
public interface QDDataSource {
    boolean isHistoryConfigured();

    void subscribe(TradeHistorySubscription subscription, RecordListener listener);

    void subscribeAll(RecordListenerFactory recordListenerFactory, Collection<TradeHistorySubscription> subscriptions);

    void unsubscribe(TradeHistorySubscription subscription);

    /** Closes all QD agents. */
    void closeAgents();
}
