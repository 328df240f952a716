// Stand-in for the thinkScript engine's listener of time machine subscriptions.
package com.fenvetro.tos.thinkscript.runtime;

/**
 * Told when a time machine subscription is added to or removed from a repository.
 */
public interface SubscriptionListener {
    void onSubscription(TimeMachineSubscription subscription);

    void onUnSubscription(TimeMachineSubscription subscription);
}
