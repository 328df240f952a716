// Stand-in for the thinkScript engine's maker of the candle subscription of a time machine key.
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.runtime.DataContext;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

/**
 * Turns the key of bars a script needs into the candle subscription that brings them, for a chart context.
 */
public interface TradeHistorySubscriptionBuilder {
    TradeHistorySubscription build(TimeMachineSubscription subscription, DataContext dataContext);
}
