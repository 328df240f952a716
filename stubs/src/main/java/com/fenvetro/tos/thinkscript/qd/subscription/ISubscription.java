// Stand-in for the thinkScript engine's subscription to market data.
package com.fenvetro.tos.thinkscript.qd.subscription;

import java.util.function.Consumer;

/**
 * A request for market data; the visitor is called with it as a {@link TradeHistorySubscription} when it is one.
 */
public interface ISubscription {
    void accept(Consumer<? super TradeHistorySubscription> visitor);
}
