// Stand-in for the promise combinators of the market-data feed API.
package com.dxfeed.promise;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Combinators over {@link Promise}s.
 */
public final class Promises {
    private Promises() {
    }

    /**
     * Returns a promise done like the first of the given promises to be done; the others are then
     * cancelled. Cancelling the returned promise cancels all of them.
     */
    @SafeVarargs
    public static <T> Promise<T> anyOf(Promise<? extends T>... promises) {
        Promise<T> any = new Promise<>();
        for (Promise<? extends T> promise : promises) {
            promise.whenDone(p -> {
                if (p.hasResult())
                    any.complete(p.getResult());
                else if (p.isCancelled())
                    any.cancel();
                else
                    any.completeExceptionally(p.getException());
            });
        }
        any.whenDone(p -> {
            for (Promise<? extends T> promise : promises) {
                promise.cancel();
            }
        });
        return any;
    }

    /**
     * Returns a promise that completes once all the given promises are done; it holds the first
     * exception among them, if any. Cancelling it cancels all of them.
     */
    public static Promise<Void> allOf(Collection<? extends Promise<?>> promises) {
        Promise<Void> all = new Promise<>();
        List<Promise<?>> list = new ArrayList<>(promises);
        AtomicInteger left = new AtomicInteger(list.size());
        if (list.isEmpty())
            all.complete(null);
        for (Promise<?> promise : list) {
            promise.whenDone(p -> {
                if (left.decrementAndGet() > 0)
                    return;
                for (Promise<?> q : list) {
                    if (q.hasException() && !q.isCancelled()) {
                        all.completeExceptionally(q.getException());
                        return;
                    }
                }
                all.complete(null);
            });
        }
        all.whenDone(p -> {
            if (p.isCancelled())
                list.forEach(Promise::cancel);
        });
        return all;
    }
}
