// Stand-in for the promise-completion handler of the market-data feed API.
package com.dxfeed.promise;

/**
 * Called once when a {@link Promise} is done: with a result, an exception or a cancellation.
 */
@FunctionalInterface
public interface PromiseHandler<T> {
    void promiseDone(Promise<? extends T> promise);
}
