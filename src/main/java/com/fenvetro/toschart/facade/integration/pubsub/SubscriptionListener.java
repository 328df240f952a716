package com.fenvetro.toschart.facade.integration.pubsub;

/**
 * Defines subscription listener.
 *
 * @param <T> value type
 * @param <P> value parameters type
 * @param <D> value data type
 */
public interface SubscriptionListener<T, P, D> {

    void onDataAvailable(T valueType, P parameters, D data);

    /**
     * removeListeners(Object) uses this to drop every listener whose owner matches, across all
     * parameters.
     */
    boolean hasOwner(Object owner);
}
