package com.fenvetro.toschart.thinkscript.dataprovider.concurrent;

import com.fenvetro.logging.Logging;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NonNls;

/**
 * Creates proxy to access your data processes objects, where each method invocation will be asynchronous.
 * In terms of getters, asynchronous call means:
 * Get last calculated value for method with same arguments, if failed, make async recalculation for this method
 * Note: Calculation for methods with same args will be executed once
 *
 * Requirements for getters:
 *  return type: same as for getter interface + one value can be null
 *  arguments: same as for getter interface
 *
 *  Requirements for processing native methods:
 *  return type: void
 *  arguments: same as for getter interface
 */
public class AsyncDataAccessor<I, T extends I> {

  /**
   * Sentinel stored in place of a null result, because ConcurrentHashMap rejects null values and a
   * missing entry already means "not calculated yet".
   */
  @NonNls
  private static final Object NULL_OBJECT = "NULL_OBJECT";
  /**
   * Shared marker used when the cache timeout is 0. Its isExceedTimeout() is always true, so the
   * marker is dropped as soon as its calculation completes and the next call recalculates.
   */
  private static final TimeMarker NO_TIMEOUT_MARKER = new TimeMarker(0, 0);

  private static final Logging log = Logging.getLogging(AsyncDataAccessor.class);
  private static final Consumer<Object> EMPTY_CALLBACK = o -> { };

  static {
    log.configureDebugEnabled(false);
  }

  private final Executor valueCalculationExecutor;
  private final Executor valueAccessExecutor;

  private final I proxy;

  /**
   * Contains real data processing instance, used by proxy
   */
  private final T realInstance;

  private final I defaultInstance;

  /**
   * Last successful result per method and argument list. It survives marker resets and is only
   * emptied by clearCache().
   */
  private final ConcurrentMap<MethodKey, Object> computedValues = new ConcurrentHashMap<>();
  /**
   * At most one entry per key. While an entry exists, calls return the cached value and start no
   * new calculation.
   */
  private final ConcurrentMap<MethodKey, TimeMarker> calculationMarkers = new ConcurrentHashMap<>();

  private volatile Consumer<Object> valueAvailableCallback = EMPTY_CALLBACK;
  private volatile Consumer<Throwable> exceptionHandler = AsyncDataAccessor::handleException;
  private volatile long timeout;

  /**
   *
   * @param valueCalculationExecutor executor, used for methods calculation start
   * @param valueAccessExecutor executor, used as default for post action(value availability notification)
   * @param proxyInterface interface, which is used for proxy creation.
   * @param realInstance instance, on which methods will be invoked
   * @param defaultInstance return data, if requested method was not already processed
   */
  public static <I, T extends I> AsyncDataAccessor<I, T> create(Executor valueCalculationExecutor,
                                                                Executor valueAccessExecutor,
                                                                Class<I> proxyInterface,
                                                                T realInstance,
                                                                I defaultInstance) {
    if (!proxyInterface.isInterface()) {
      throw new IllegalArgumentException("proxyInterface should be an interface");
    }
    return new AsyncDataAccessor<>(valueCalculationExecutor, valueAccessExecutor, proxyInterface, realInstance, defaultInstance);
  }

  AsyncDataAccessor(Executor valueCalculationExecutor,
                    Executor valueAccessExecutor,
                    Class<I> proxyInterface,
                    T realInstance,
                    I defaultInstance) {
    this.valueCalculationExecutor = valueCalculationExecutor;
    this.valueAccessExecutor = valueAccessExecutor;
    this.realInstance = realInstance;
    this.defaultInstance = defaultInstance;
    InvocationHandler invocationHandler = new ThreadSafeInvocationHandler();
    //noinspection unchecked
    this.proxy = (I) Proxy.newProxyInstance(proxyInterface.getClassLoader(), new Class[] {proxyInterface}, invocationHandler);
  }

  private class ThreadSafeInvocationHandler implements InvocationHandler {

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      // Void methods are never cached or deduplicated. Every call runs once on the calculation
      // executor.
      if (method.getReturnType().equals(void.class)) {
        invokeWithoutReturnValue(method, args);
        return null;
      }

      MethodKey key = new MethodKey(method, args);
      // putIfAbsent returns null only to the one caller that inserted the marker, so concurrent
      // calls with equal arguments start a single calculation.
      TimeMarker marker = calculationMarkers.putIfAbsent(key, getNewMarker());

      if (marker == null) {
        CompletableFuture
            .supplyAsync(() -> {
              try {
                if (log.debugEnabled()) {
                  log.debug("Calculating value for " + method.getName());
                }
                return method.invoke(realInstance, args);
              } catch (Exception e) {
                // Checked reflection exceptions are wrapped so the future fails. The exception
                // handler then receives the failure wrapped by CompletableFuture, not the bare
                // cause.
                throw new RuntimeException(e);
              }

            }, valueCalculationExecutor)
            .whenCompleteAsync((value, throwable) -> {
              if (throwable == null) {
                // The callback fires only when the stored value differs from the previous one, so
                // an unchanged recalculation produces no notification.
                Object previous = computedValues.put(key, value != null ? value : NULL_OBJECT);
                if (!Objects.equals(value != null ? value : NULL_OBJECT, previous)) {
                  valueAvailableCallback.accept(value);
                }
              } else {
                exceptionHandler.accept(throwable);
              }

              // remove markers if timeout was exceeded
              TimeMarker currentMarker = calculationMarkers.get(key);
              if (currentMarker != null && currentMarker.isExceedTimeout()) {
                calculationMarkers.remove(key);
              }
            }, valueAccessExecutor);
      } else if (marker.hasTimeout() && marker.isExceedTimeout()) {
        // This call still returns the stale cached value. Only the following call starts a new
        // calculation.
        calculationMarkers.remove(key);
      }

      // The value may be stale, because recalculation is asynchronous and never awaited here.
      Object result = computedValues.get(key);

      if (result == null) {
        // defaultInstance answers only until the first result for this key is stored.
        result = method.invoke(defaultInstance, args);
      }
      return result == NULL_OBJECT ? null : result;
    }

    /**
     * Failures go to the exception handler. The caller returns at once and never sees them.
     */
    private void invokeWithoutReturnValue(Method method, Object[] args) {
      if (log.debugEnabled()) {
        log.debug("Call to method without return type: " + method.getName());
      }
      CompletableFuture
          .supplyAsync(() -> {
            try {
              return method.invoke(realInstance, args);
            } catch (Exception e) {
              throw new RuntimeException(e);
            }

          }, valueCalculationExecutor)
          .whenCompleteAsync((o, ex) -> {
            if (ex != null) {
              exceptionHandler.accept(ex);
            }
          }, valueAccessExecutor);
    }
  }

  public I getProxy() {
    return proxy;
  }

  public T getRealInstance() {
    return realInstance;
  }

  /**
   * Callback for async method result
   * Note: triggering of callback can be delayed on value change
   *
   * @param callback acceptor for values, that came asynchronously after method invocation, can be null, which means no action required
   */
  public void setValueAvailableCallback(Consumer<Object> callback) {
    // Null restores the no-op callback, so the field is never null when invoked.
    this.valueAvailableCallback = callback != null ? callback : EMPTY_CALLBACK;
  }

  /**
   *
   * @param timeout in millis, period of time, during which calculated value is actual.
   */
  public void setCacheTimeout(long timeout) {
    // A value of 0 means markers are dropped right after each calculation completes. The new value
    // applies only to markers created afterwards.
    this.timeout = timeout;
  }

  /**
   * Callback for calculation exceptions
   *
   * @param exceptionHandler acceptor for exceptions, that may happen on async method calls, can be null, which means to log error
   */
  public void setExceptionHandler(Consumer<Throwable> exceptionHandler) {
    this.exceptionHandler = exceptionHandler != null ? exceptionHandler : AsyncDataAccessor::handleException;
  }

  /**
   * Remove all calculated values, launch calculation for all methods invokes again on next method call
   */
  public void clearCache() {
    computedValues.clear();
    // Markers are cleared too, so every key recalculates on its next call instead of returning
    // defaults forever.
    resetCalculationMarkers();
  }

  /**
   * Launch calculation for all methods invokes again, keep calculated values
   */
  public void resetCalculationMarkers() {
    calculationMarkers.clear();
  }

  private TimeMarker getNewMarker() {
    // With timeout 500 and a current time of 10000, the marker expires once the clock passes
    // 10500.
    return timeout == 0 ? NO_TIMEOUT_MARKER : new TimeMarker(System.currentTimeMillis(), timeout);
  }

  private static void handleException(Throwable th) {
    log.error("Error on async method invocation", th);
  }

  /**
   * Key equality uses the method plus an element-wise comparison of the arguments. Arguments that
   * are arrays still compare by identity. No-arg methods get null args, which compare equal and
   * hash to 0.
   */
  private static class MethodKey {
    private final Method method;
    private final Object[] args;

    MethodKey(Method method, Object[] args) {
      this.method = method;
      this.args = args;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      MethodKey methodKey = (MethodKey) o;
      return Objects.equals(method, methodKey.method) &&
          Arrays.equals(args, methodKey.args);
    }

    @Override
    public int hashCode() {
      // Objects.hash(args) hashes the array's elements, which matches the Arrays.equals used in
      // equals().
      return 31 * Objects.hash(method) + Objects.hash(args);
    }
  }

  private static class TimeMarker {
    private final long timestamp;
    private final long timeout;

    TimeMarker(long timestamp, long timeout) {
      this.timestamp = timestamp;
      this.timeout = timeout;
    }

    public boolean isExceedTimeout() {
      // Example: timestamp 1000 and timeout 500 are exceeded once the time is greater than 1500. A
      // timeout of 0 is always exceeded.
      return timeout == 0 || System.currentTimeMillis() - timeout > timestamp;
    }

    public boolean hasTimeout() {
      return timeout != 0;
    }
  }


}
