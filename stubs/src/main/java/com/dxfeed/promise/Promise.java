// Stand-in for the asynchronous result (promise) of the market-data feed API.
package com.dxfeed.promise;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Result of an asynchronous computation. It is done once: with a result, with an exception, or by
 * cancellation (which is an exception of type {@link CancellationException}). Handlers added by
 * {@link #whenDone} run once it is done, at once if it already is.
 */
public class Promise<T> {
    private T result;
    private Throwable exception;
    private boolean done;
    private List<PromiseHandler<? super T>> handlers = new ArrayList<>();

    public Promise() {
    }

    /**
     * Returns a promise that is already done with the given result.
     */
    public static <T> Promise<T> completed(T result) {
        Promise<T> promise = new Promise<>();
        promise.complete(result);
        return promise;
    }

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized boolean hasResult() {
        return done && exception == null;
    }

    public synchronized boolean hasException() {
        return done && exception != null;
    }

    public synchronized boolean isCancelled() {
        return exception instanceof CancellationException;
    }

    /**
     * Returns the result, or null when the promise is not done or was done with an exception.
     */
    public synchronized T getResult() {
        return result;
    }

    /**
     * Returns the exception (a {@link CancellationException} when cancelled), or null.
     */
    public synchronized Throwable getException() {
        return exception;
    }

    public void complete(T result) {
        done(result, null);
    }

    public void completeExceptionally(Throwable exception) {
        if (exception == null)
            throw new NullPointerException();
        done(null, exception);
    }

    public void cancel() {
        done(null, new CancellationException());
    }

    /**
     * Waits for the promise to be done and returns its result. If the time runs out, the promise is
     * cancelled and a {@link CancellationException} is thrown; an exception of the promise is
     * rethrown.
     */
    public T await(long timeout, TimeUnit unit) {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (this) {
            try {
                while (!done) {
                    long left = deadline - System.nanoTime();
                    if (left <= 0)
                        break;
                    TimeUnit.NANOSECONDS.timedWait(this, left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                cancel();
            }
        }
        cancel(); // no effect when already done
        synchronized (this) {
            if (exception instanceof RuntimeException)
                throw (RuntimeException) exception;
            if (exception instanceof Error)
                throw (Error) exception;
            if (exception != null)
                throw new RuntimeException(exception);
            return result;
        }
    }

    /**
     * Adds a handler that runs in the thread that completes the promise, or at once when done.
     */
    public void whenDone(PromiseHandler<? super T> handler) {
        synchronized (this) {
            if (!done) {
                handlers.add(handler);
                return;
            }
        }
        handler.promiseDone(this);
    }

    /**
     * Adds a handler that runs in the given executor once the promise is done.
     */
    public void whenDoneAsync(PromiseHandler<? super T> handler, Executor executor) {
        whenDone(p -> executor.execute(() -> handler.promiseDone(this)));
    }

    private void done(T result, Throwable exception) {
        List<PromiseHandler<? super T>> toRun;
        synchronized (this) {
            if (done)
                return;
            this.done = true;
            this.result = result;
            this.exception = exception;
            toRun = handlers;
            handlers = null;
            notifyAll();
        }
        for (PromiseHandler<? super T> handler : toRun) {
            handler.promiseDone(this);
        }
    }
}
