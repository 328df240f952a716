package com.fenvetro.toschart.facade.integration.pubsub;

/**
 * Defines a data provider.
 *
 * @param <T> value type
 * @param <P> value parameters type
 * @param <D> value returned type
 */
public interface DataProvider<T, P, D> {

    /**
     * Sets available data and notifies corresponding listeners
     *
     * @param parameters value parameters
     * @param data new value
     */
    void dataAvailable(P parameters, D data);

    /**
     * Performs simple get data operation and subscribes listener on data updates
     *
     * @param valueParameters one of value parameters
     * @param subscriptionListener subscription listener with predefined onDataAvailable() call back
     * @return current data
     */
    D getAndSubscribe(P valueParameters, SubscriptionListener<T, P, D> subscriptionListener);

    /**
     * Removes specified listeners from notification list.
     *
     * @param valueParameters - one of value parameters
     * @param subscriptionListeners - subscription listeners array
     */
    void removeListeners(P valueParameters, SubscriptionListener<T, P, D>... subscriptionListeners);

    /**
     * Removes listeners that has specified owner.
     *
     * @param owner that basically owns subscribers
     */
    void removeListeners(Object owner);

    /**
     * Total number of listeners over all value parameters. A listener subscribed under two
     * different parameters is counted once per parameter.
     */
    int getListenersAmount();
}
