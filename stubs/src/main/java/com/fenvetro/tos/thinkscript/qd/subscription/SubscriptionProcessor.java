// Stand-in for the thinkScript engine's maker of the QD subscription of a candle subscription.
package com.fenvetro.tos.thinkscript.qd.subscription;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.tos.qdext.records.DataRecordImpl;

/**
 * Subscribes a QD agent to what a candle subscription needs.
 */
public interface SubscriptionProcessor {
    /** Sets the subscription of the agent for the candle record of the subscription. */
    void subscribe(DataRecordImpl record, TradeHistorySubscription subscription, QDAgent agent);

    void unsubscribe(TradeHistorySubscription subscription);
}
