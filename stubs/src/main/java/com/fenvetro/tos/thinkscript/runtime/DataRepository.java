// Stand-in for the thinkScript engine's repository of time machines.
package com.fenvetro.tos.thinkscript.runtime;

/**
 * Time machines by subscription: scripts subscribe to the bars of a symbol and period.
 */
public interface DataRepository<T extends ITimeMachine> {
    /**
     * Subscribes to the bars of key; the listener is told when its time machine appears or changes.
     * @return the time machine of key, or null while there is none yet
     */
    T subscribe(TimeMachineSubscription key, TimeMachineUpdateListener<T> subscriber);

    void unsubscribe(TimeMachineSubscription key, TimeMachineUpdateListener<T> subscriber);

    /** @return the time machine of key, or null */
    T getTimeMachine(TimeMachineSubscription key);

    void addSubscriptionListener(SubscriptionListener listener);

    void removeSubscriptionListener(SubscriptionListener listener);
}
