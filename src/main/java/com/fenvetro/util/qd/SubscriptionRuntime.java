/*
 * Handle given to subscription callbacks; records passed to it are published.
 */
package com.fenvetro.util.qd;

import com.fenvetro.qd.ng.RecordConsumer;

public interface SubscriptionRuntime extends RecordConsumer {
    long getId();

    SubscriptionKey getKey();

    long getHistorySinceTime();
}
