/*
 * Supplies the current subscription key and accepts symbol-change listeners, returning a Closeable
 * for each listener.
 */
package com.fenvetro.toschart.regular.provider;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;

/**
 * Provider of subscription keys.
 */
public interface RegularSubscriptionProvider {
    RegularSubscriptionKey getSubscriptionKey();

    Closeable addSymbolChangeListener(ModelListener<String> listener);
}
