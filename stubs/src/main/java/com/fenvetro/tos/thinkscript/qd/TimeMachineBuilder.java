// Stand-in for the thinkScript engine's maker of the time machine of a subscription.
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.runtime.DataContext;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;

/**
 * Makes the (empty) time machine that the data of a subscription fills.
 */
public interface TimeMachineBuilder<T extends TimeMachine> {
    T createMiData(TradeHistorySubscription subscription, DataContext dataContext);
}
