/*
 * Routes subscriptions to one data provider per enum value type. Providers are registered under
 * their type, and getAndSubsribe and unSubscribe look up that provider and hand the call on.
 * Owner-based removal and subscriber counts are spread across every registered provider. A missing
 * provider or any null argument makes calls return null or do nothing instead of throwing.
 */
package com.fenvetro.toschart.facade.integration.pubsub;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class SubscriptionCentral<T extends Enum<T>> {

    /**
     * EnumMap keyed by the enum class from the constructor holds at most one provider per value
     * type.
     */
    private final Map<T, DataProvider<T, ?, ?>> dataProviders;

    public SubscriptionCentral(Class<T> clazz) {
        dataProviders = new EnumMap<>(clazz);
    }

    /**
     * Register a new data provider.
     *
     * @param valueType type of value
     * @param dataProvider new data provider
     * @param <P> value param type
     * @param <D> value returned type
     */
    public <P, D> void registerDataProvider(T valueType, DataProvider<T, P, D> dataProvider) {
        // Registering a second provider for the same type replaces the first one.
        if (valueType == null || dataProvider == null) {
            return;
        }
        dataProviders.put(valueType, dataProvider);
    }

    /**
     * Unregister data provider.
     */
    public <P, D> void unRegisterDataProvider(T valueType, DataProvider<T, P, D> dataProvider) {
        if (valueType == null || dataProvider == null) {
            return;
        }
        dataProviders.remove(valueType);
    }

    /**
     * Removes listeners with the given owner from all registered data providers.
     */
    public void unSubscribeListenersByOwner(Object owner) {
        if (owner == null) {
            return;
        }
        // Calls removeListeners(owner) on each provider, so one owner's listeners are removed
        // under every type and key in a single call.
        for (DataProvider<T, ?, ?> provider : dataProviders.values()) {
            provider.removeListeners(owner);
        }
    }

    /**
     * Sums each provider's subscription count, so one listener subscribed under two keys counts
     * twice.
     */
    public int getSubscribersAmount() {
        int amount = 0;
        for (DataProvider<T, ?, ?> provider : dataProviders.values()) {
            amount += provider.getListenersAmount();
        }
        return amount;
    }

    /**
     * Returns true if a data provider is registered for the given value type.
     */
    public boolean hasRegisteredDataProvider(T valueType) {
        if (valueType == null) {
            return false;
        }
        return dataProviders.containsKey(valueType);
    }

    /**
     * A null result can mean a null argument, no provider registered for the type, or no data and
     * a null default in the provider.
     */
    @Nullable
    public <P, D> D getAndSubsribe(T valueType, P parameters, SubscriptionListener<T, P, D> subscriptionListener) {
        if (valueType == null || parameters == null || subscriptionListener == null) {
            return null;
        }

        DataProvider<T, P, D> dataProvider = getRegisteredDataProvider(valueType);
        if (dataProvider == null) {
            return null;
        }
        return dataProvider.getAndSubscribe(parameters, subscriptionListener);
    }

    public <P, D> void unSubscribe(T valueType, P parameters, SubscriptionListener<T, P, D>... subscriptionListeners) {
        if (valueType == null || parameters == null || subscriptionListeners == null) {
            return;
        }
        DataProvider<T, P, D> dataProvider = getRegisteredDataProvider(valueType);
        if (dataProvider == null) {
            return;
        }
        dataProvider.removeListeners(parameters, subscriptionListeners);
    }

    /**
     * Unchecked cast: P and D are whatever the caller expects, so a mismatch with the registered
     * provider appears as a ClassCastException where the data is used, not here.
     */
    private <P, D> DataProvider<T, P, D> getRegisteredDataProvider(T valueType) {
        if (valueType == null) {
            return null;
        }
        return (DataProvider<T, P, D>) dataProviders.get(valueType);
    }
}
