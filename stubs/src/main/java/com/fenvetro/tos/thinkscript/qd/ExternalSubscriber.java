// Stand-in for the thinkScript engine's link from market data subscriptions to the data feed.
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.tos.thinkscript.qd.subscription.ISubscription;

/**
 * Requests and drops the data of subscriptions at the feed.
 */
public interface ExternalSubscriber {
    void addToExternalSubscription(ISubscription subscription);

    void removeFromExternalSubscription(ISubscription subscription);

    void close();
}
