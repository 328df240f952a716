/*
 * Lets a subscription key be completed asynchronously; callers can check isCompletionNeeded first,
 * and VOID leaves keys unchanged.
 */
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

public interface SubscriptionKeyCompletion {

    CompletionStage<RegularSubscriptionKey> complete(RegularSubscriptionKey key);

    boolean isCompletionNeeded(RegularSubscriptionKey key);

    // Special implementation which does not complete subscription keys
    SubscriptionKeyCompletion VOID = new SubscriptionKeyCompletion() {

        @Override
        public CompletionStage<RegularSubscriptionKey> complete(RegularSubscriptionKey key) {
            // The stage is already complete and holds the same key, so dependent stages run right
            // away.
            return CompletableFuture.completedFuture(key);
        }

        @Override
        public boolean isCompletionNeeded(RegularSubscriptionKey key) {
            return false;
        }
    };

}
