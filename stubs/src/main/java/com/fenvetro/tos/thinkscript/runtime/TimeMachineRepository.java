// Stand-in for the thinkScript engine's repository of time machines by subscription.
package com.fenvetro.tos.thinkscript.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the subscriptions of scripts and the chart and the time machine of each. Subscription listeners are
 * told of new and dropped subscriptions, so that the market central can request their data.
 */
public class TimeMachineRepository<T extends ITimeMachine> implements DataRepository<T> {
    private final Map<TimeMachineSubscription, T> timeMachines = new HashMap<>();
    /** The subscriptions of the subscribers, each with the deepest historical offset asked for. */
    private final Map<TimeMachineSubscription, TimeMachineSubscription> subscriptions = new LinkedHashMap<>();
    private final Map<TimeMachineSubscription, List<TimeMachineUpdateListener<T>>> subscribers = new HashMap<>();
    private final List<SubscriptionListener> subscriptionListeners = new CopyOnWriteArrayList<>();

    @Override
    public T subscribe(TimeMachineSubscription key, TimeMachineUpdateListener<T> subscriber) {
        boolean changed;
        T result;
        synchronized (this) {
            List<TimeMachineUpdateListener<T>> list = subscribers.computeIfAbsent(key, k -> new ArrayList<>());
            if (subscriber != null && !list.contains(subscriber))
                list.add(subscriber);
            TimeMachineSubscription old = subscriptions.get(key);
            changed = old == null || old.getHistoricalOffset() < key.getHistoricalOffset();
            if (changed) {
                subscriptions.remove(key);
                subscriptions.put(key, key);
            }
            result = timeMachines.get(key);
        }
        if (changed) {
            for (SubscriptionListener listener : subscriptionListeners)
                listener.onSubscription(key);
        }
        return result;
    }

    @Override
    public void unsubscribe(TimeMachineSubscription key, TimeMachineUpdateListener<T> subscriber) {
        TimeMachineSubscription removed = null;
        synchronized (this) {
            List<TimeMachineUpdateListener<T>> list = subscribers.get(key);
            if (list == null)
                return;
            list.remove(subscriber);
            if (list.isEmpty()) {
                subscribers.remove(key);
                removed = subscriptions.remove(key);
            }
        }
        if (removed != null) {
            for (SubscriptionListener listener : subscriptionListeners)
                listener.onUnSubscription(removed);
        }
    }

    @Override
    public synchronized T getTimeMachine(TimeMachineSubscription key) {
        return timeMachines.get(key);
    }

    /**
     * Sets the time machine of a subscription and tells its subscribers.
     */
    public void addTimeMachine(TimeMachineSubscription key, T timeMachine) {
        List<TimeMachineUpdateListener<T>> toNotify;
        synchronized (this) {
            timeMachines.put(key, timeMachine);
            List<TimeMachineUpdateListener<T>> list = subscribers.get(key);
            toNotify = list == null ? List.of() : new ArrayList<>(list);
        }
        for (TimeMachineUpdateListener<T> listener : toNotify)
            listener.onTimeMachineUpdate(key, timeMachine);
    }

    /** Drops the time machine of a subscription. */
    public synchronized T removeTimeMachine(TimeMachineSubscription key) {
        return timeMachines.remove(key);
    }

    /** The subscriptions of all subscribers, each with its deepest historical offset. */
    public synchronized Set<TimeMachineSubscription> getAllSubscriptions() {
        return new HashSet<>(subscriptions.values());
    }

    @Override
    public void addSubscriptionListener(SubscriptionListener listener) {
        subscriptionListeners.add(listener);
    }

    @Override
    public void removeSubscriptionListener(SubscriptionListener listener) {
        subscriptionListeners.remove(listener);
    }
}
