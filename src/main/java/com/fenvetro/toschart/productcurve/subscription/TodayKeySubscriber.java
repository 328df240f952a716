/*
 * Keeps one listener per product-curve key subscribed on the shared central for
 * PRODUCT_CURVE_POINTS values, and forwards every point array it delivers to the inherited
 * dataAvailable. changeSubscription handles removals before additions, so a key in both sets ends
 * up subscribed again with a fresh listener. The key-to-listener map is what lets unsubscribe hand
 * the same listener instance back to the central.
 */
package com.fenvetro.toschart.productcurve.subscription;

import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionListener;
import com.fenvetro.toschart.facade.productcurve.PdcValueType;
import com.fenvetro.toschart.productcurve.ProductCurvePoint;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * This implementation of {@link KeySubscriber} subscribes for {@link ProductCurvePoint} objectes
 * associated with given "today" keys.
 */
final class TodayKeySubscriber extends KeySubscriber {
    // from keys to todayDataListeners
    private final Map<ProductCurveSubscriptionKey, TodayDataListener> todayDataListeners =
        new HashMap<ProductCurveSubscriptionKey, TodayDataListener>();

    TodayKeySubscriber(ProductCurvesCentral central) {
        super(central);
    }

    @Override
    void changeSubscription(Set<ProductCurveSubscriptionKey> toUnsubscribe,
        Set<ProductCurveSubscriptionKey> toSubscribe)
    {
        for (ProductCurveSubscriptionKey toUnsubscribeKey : toUnsubscribe)
            unsubscribe(toUnsubscribeKey);

        for (ProductCurveSubscriptionKey toSubscribeKey : toSubscribe)
            subscribe(toSubscribeKey);
    }

    private void subscribe(final ProductCurveSubscriptionKey key) {
        final TodayDataListener dataListener = new TodayDataListener(key);
        // The listener is stored before subscribing so that a later unsubscribe can find it.
        // Subscribing a key that is already present overwrites its map entry with the new
        // listener.
        todayDataListeners.put(key, dataListener);
        final ProductCurvePoint[] data = getSubscriptionCentral().
            getAndSubsribe(PdcValueType.PRODUCT_CURVE_POINTS, key, dataListener);
        // Data the central already holds is returned by the call and pushed through the listener
        // at once. A null or empty array means nothing is delivered until a later update.
        if (data != null && data.length > 0)
            dataListener.onDataAvailable(PdcValueType.PRODUCT_CURVE_POINTS, key, data);
    }


    private void unsubscribe(ProductCurveSubscriptionKey key) {
        TodayDataListener listener = todayDataListeners.remove(key);
        // Keys that were never subscribed, or were already removed, are ignored.
        if (listener == null)
            return;
        getSubscriptionCentral().
            unSubscribe(PdcValueType.PRODUCT_CURVE_POINTS, key, listener);
    }

    private final class TodayDataListener
        implements SubscriptionListener<PdcValueType, ProductCurveSubscriptionKey, ProductCurvePoint[]>
    {
        private final ProductCurveSubscriptionKey subscriptionKey;

        TodayDataListener(ProductCurveSubscriptionKey subscriptionKey) {
            this.subscriptionKey = subscriptionKey;
        }

        /**
         * Forwards the key passed in by the central, not the stored subscriptionKey, which is used
         * only by toString.
         */
        @Override
        public void onDataAvailable(
            PdcValueType valueType, ProductCurveSubscriptionKey key, ProductCurvePoint... points)
        {
            dataAvailable(key, points);
        }

        @Override
        public boolean hasOwner(Object thatOwner) {
            // Reports that no owner matches, whatever object is asked about.
            return false;
        }

        @Override
        @NonNls
        public String toString() {
            return "TodayDataListener{subscriptionKey=" + subscriptionKey + '}';
        }
    }
}
