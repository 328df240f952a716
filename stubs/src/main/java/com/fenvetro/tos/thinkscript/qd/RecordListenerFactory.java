// Stand-in for the thinkScript engine's maker of the listener of a subscription's records.
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;

/**
 * Makes the listener that receives the records of a subscription.
 */
public interface RecordListenerFactory {
    RecordListener createRecordListener(TradeHistorySubscription subscription);
}
