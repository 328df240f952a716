/*
 * Keeps the latest data per parameter key and pushes each new value to the listeners subscribed to
 * that key. dataAvailable and notifyListeners store the value through updateData and then call
 * each listener with the provider's value type. getAndSubscribe registers a listener and returns
 * the stored value, or getDefaultData when none is stored. The two removeListeners methods drop
 * listeners, and when a key loses its last listener both its listener set and its stored data are
 * discarded. The two maps share keys, but data can be stored for a key that nobody has subscribed
 * to yet.
 */
package com.fenvetro.toschart.facade.integration.pubsub;

import com.fenvetro.util.IdentityHashSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Simple implementation of DataProvider;
 */
public class SimpleDataProvider<T, P, D> implements DataProvider<T, P, D> {

    /**
     * Passed to every onDataAvailable call so that listeners can tell which provider fired.
     */
    private final T valueType;
    private final Map<P, D> paramToData = new HashMap<>();
    /**
     * Listener sets compare by identity, so two distinct but equal listener objects are both kept
     * under the same key.
     */
    private final Map<P, IdentityHashSet<SubscriptionListener<T, P, D>>> paramToListeners = new HashMap<>();

    public SimpleDataProvider(T valueType) {
        this.valueType = valueType;
    }

    /**
     * Null parameters or null data are ignored without notifying anyone, so this entry point
     * cannot store a null value.
     */
    public void dataAvailable(P parameters, D data) {
        if (parameters == null || data == null) {
            return;
        }
        notifyListeners(parameters, data);
    }

    /**
     * Counts subscriptions rather than distinct listeners: one listener subscribed under two keys
     * adds 2.
     */
    @Override
    public int getListenersAmount() {
        int amount = 0;
        for (IdentityHashSet<SubscriptionListener<T, P, D>> listeners : paramToListeners.values()) {
            amount += listeners.size();
        }
        return amount;
    }

    /**
     * Null arguments return null without subscribing. Subscribing the same instance twice under
     * one key keeps one entry, so it is notified once.
     */
    public D getAndSubscribe(P params, SubscriptionListener<T, P, D> subscriptionListener) {
        if (params == null || subscriptionListener == null) {
            return null;
        }

        // The set for a key is created lazily on first subscription and removed again when its
        // last listener leaves.
        IdentityHashSet<SubscriptionListener<T, P, D>> listeners = getListeners(params);
        if (listeners == null) {
            listeners = new IdentityHashSet<>();
            paramToListeners.put(params, listeners);
        }
        if (!listeners.contains(subscriptionListener)) {
            listeners.add(subscriptionListener);
        }

        D data = paramToData.get(params);
        // A stored null and a missing key both fall back to getDefaultData.
        return data == null ? getDefaultData(params) : data;
    }

    /**
     * Get default data for params.
     *
     * @param params parameters
     * @return default data
     */
    protected D getDefaultData(P params) {
        return null;
    }

    /**
     * Override point for subclasses. notifyListeners calls it before any listener runs, so
     * listeners that read back through getAndSubscribe see the new value.
     */
    protected void updateData(P parameters, D data) {
        paramToData.put(parameters, data);
    }

    /**
     * Runs through every key, asking each listener whether it belongs to owner. Both levels use
     * iterators with remove() so entries can be deleted during the walk.
     */
    public void removeListeners(Object owner) {
        if (owner == null) {
            return;
        }
        Iterator<Map.Entry<P, IdentityHashSet<SubscriptionListener<T, P, D>>>> iterator = paramToListeners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<P, IdentityHashSet<SubscriptionListener<T, P, D>>> entries = iterator.next();
            P param = entries.getKey();
            IdentityHashSet<SubscriptionListener<T, P, D>> listeners = entries.getValue();
            if (listeners == null) continue;

            Iterator<SubscriptionListener<T, P, D>> iter = listeners.iterator();
            while (iter.hasNext()) {
                SubscriptionListener<T, P, D> listener = iter.next();
                if (listener.hasOwner(owner)) {
                    iter.remove();
                }
            }
            // The last listener leaving also discards the cached data, so a later getAndSubscribe
            // for this key gets the default until new data arrives.
            if (listeners.isEmpty()) {
                iterator.remove();
                cleanData(param);
            }
        }
    }

    /**
     * A key with no listener set returns early and leaves any stored data in place.
     */
    public void removeListeners(P params, SubscriptionListener<T, P, D>... subscriptionListeners) {
        if (params == null || subscriptionListeners == null) {
            return;
        }

        Set<SubscriptionListener<T, P, D>> listeners = getListeners(params);
        if (listeners == null) {
            return;
        }
        List<SubscriptionListener<T, P, D>> list = Arrays.asList(subscriptionListeners);
        listeners.removeAll(list);

        if (listeners.isEmpty()) {
            paramToListeners.remove(params);
            cleanData(params);
        }
    }

    /**
     * Unmodifiable view of the live key set: it shows later subscriptions and removals, but
     * callers cannot change it.
     */
    public Set<P> getSubscribedParameters() {
        return Collections.unmodifiableSet(paramToListeners.keySet());
    }

    public Set<P> getParametersWithAvailableData() {
        return Collections.unmodifiableSet(paramToData.keySet());
    }

    private void cleanData(P params) {
        paramToData.remove(params);
    }

    /**
     * Data is stored even when no listener exists for the key, so a later subscriber receives it
     * from getAndSubscribe.
     */
    protected void notifyListeners(P params, D data) {
        if (params == null) {
            return;
        }

        updateData(params, data);
        Set<SubscriptionListener<T, P, D>> listeners = getListeners(params);
        if (listeners == null) {
            return;
        }

        for (SubscriptionListener<T, P, D> listener : listeners) {
            listener.onDataAvailable(valueType, params, data);
        }
    }

    private IdentityHashSet<SubscriptionListener<T, P, D>> getListeners(P param) {
        if (param == null) {
            return null;
        }
        return paramToListeners.get(param);
    }
}
