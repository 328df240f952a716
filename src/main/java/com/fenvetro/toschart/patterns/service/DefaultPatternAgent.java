/*
 * Per-chart subscription handle that records which classic and Fibonacci query models to search,
 * for which symbol and time frame, and passes found patterns to its listeners. Every change that
 * could alter the request calls resubscribeIfNeeded. It either sends empty results at once when
 * there is no symbol, no subscribed query model or no listener, or asks PatternService to queue
 * the agent. The service's worker later takes a copied snapshot under the same lock and returns
 * results through dataAvailable and fibDataAvailable. After close, the listener and subscription
 * methods throw and late results are dropped.
 */
package com.fenvetro.toschart.patterns.service;

import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.ClassicPatternQueryModel;
import com.fenvetro.toschart.patterns.model.ClassicPatternStorableModel;
import com.fenvetro.toschart.patterns.model.FibonacciPattern;
import com.fenvetro.toschart.patterns.model.FibonacciPatternStorableModel;
import com.fenvetro.toschart.patterns.model.FibonacciQueryModel;
import com.fenvetro.toschart.patterns.model.LocalPatternsModel;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class DefaultPatternAgent implements PatternAgent {

    /**
     * Random per-agent key that PatternService uses to merge pending requests for this agent.
     */
    private final String uuid = UUID.randomUUID().toString();

    private final PatternService service;
    /**
     * Guards the subscribed sets, symbol and time frame, which caller threads write and the
     * service worker reads.
     */
    private final Object subscriptionLock = new Object();
    /**
     * Volatile, so a close on one thread is seen by the worker thread delivering results.
     */
    private volatile boolean closed;

    // Listeners :: thread-safe list, not guarded by the subscription lock
    private final List<PatternAgentListener> listeners = new CopyOnWriteArrayList<>();

    // All of the below variables must be accessed under lock
    private final Set<ClassicPatternQueryModel> subscribedPatterns = new HashSet<>();
    private final Set<FibonacciQueryModel> subscribedFibPatterns = new HashSet<>();
    private String symbol = ""; // "" means no symbol.
    /**
     * Stays null until the first setRuntimeData call, which always sets it together with symbol.
     */
    private TimeFrame timeFrame;

    DefaultPatternAgent(PatternService service) {
        this.service = service;
    }

    @Override
    public void addListener(PatternAgentListener listener) {
        throwErrorIfClosed();
        // Contains-then-add keeps one entry per listener. The resubscribe below runs on every
        // call, even when the listener was already present, so a new listener gets results or
        // empty maps without a subscription change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        resubscribeIfNeeded(); // notify pattern service about the listener change
    }

    @Override
    public void removeListener(PatternAgentListener listener) {
        throwErrorIfClosed();
        listeners.remove(listener);
    }

    @Override
    public void setSubscription(LocalPatternsModel patternsModel) {
        throwErrorIfClosed();
        synchronized (subscriptionLock) {
            // Both sets are rebuilt from the model's current query models; storable models with
            // equal query models collapse into one entry.
            subscribedPatterns.clear();
            subscribedFibPatterns.clear();
            for (ClassicPatternStorableModel pattern : patternsModel.getClassicModels()) {
                subscribedPatterns.add(pattern.getPatternQueryModel());
            }
            for (FibonacciPatternStorableModel fibPattern : patternsModel.getFibModels()) {
                subscribedFibPatterns.add(fibPattern.getPatternQueryModel());
            }
            resubscribeIfNeeded();
        }
    }

    @Override
    public void setRuntimeData(@NotNull String symbol, @NotNull TimeFrame timeFrame) {
        throwErrorIfClosed();
        synchronized (subscriptionLock) {
            // On the first call this.timeFrame is null, so the comparison fails and the values are
            // stored. An unchanged pair returns without resubscribing.
            if (symbol.equals(this.symbol) && timeFrame.equals(this.timeFrame)) {
                return;
            }
            this.symbol = symbol;
            this.timeFrame = timeFrame;
            resubscribeIfNeeded();
        }
    }

    private void throwErrorIfClosed() {
        if (closed) {
            throw new IllegalStateException("Agent is closed!");
        }
    }

    /**
     * The lock is reentrant, so this can run from setSubscription and setRuntimeData, which
     * already hold it. In those cases the service call below also happens under the caller's lock.
     */
    private void resubscribeIfNeeded() {
        synchronized (subscriptionLock) {
            // With nothing to search, listeners receive an empty map for each kind instead of a
            // service request.
            if (symbol.isEmpty() || ((subscribedPatterns.isEmpty() && subscribedFibPatterns.isEmpty())) || listeners.isEmpty()) {
                notifyListeners(Collections.emptyMap()); // nothing to report.
                notifyFibListeners(Collections.emptyMap()); // nothing to report. 
                return;
            }
        }
        // notify the service 
        service.scheduleAgentProcessing(this);
    }

    /**
     * Runs on the service worker. Scheduling needs a non-empty symbol, which only setRuntimeData
     * stores, always together with a time frame, so timeFrame is set here. The sets are copied so
     * the worker can use them after the lock is released while callers keep changing the
     * originals.
     */
    SubscriptionSnapshot getCurrentSubscriptionsSnapshot() {
        SubscriptionSnapshot snapshot;
        synchronized (subscriptionLock) {
            CandlePeriod aggregationPeriod = timeFrame.getAggregationPeriod();
            snapshot = new SubscriptionSnapshot(symbol, aggregationPeriod,
                    new HashSet<>(subscribedPatterns), new HashSet<>(subscribedFibPatterns)); // defensive copy 
        }
        return snapshot;
    }

    void dataAvailable(Map<ClassicPatternQueryModel, List<ClassicPattern>> data) {
        // Results that arrive after close are discarded.
        if (closed) {
            return;
        }
        notifyListeners(data);
    }

    void fibDataAvailable(Map<FibonacciQueryModel, List<FibonacciPattern>> data) {
        if (closed) {
            return;
        }
        notifyFibListeners(data);
    }

    private void notifyListeners(Map<ClassicPatternQueryModel, List<ClassicPattern>> patternData) {
        if (closed) {
            return;
        }
        // Iterating the copy-on-write list needs no lock and tolerates listeners added or removed
        // during delivery.
        for (PatternAgentListener listener : listeners) {
            listener.dataAvailable(patternData);
        }
    }

    private void notifyFibListeners(Map<FibonacciQueryModel, List<FibonacciPattern>> patternData) {
        if (closed) {
            return;
        }
        for (PatternAgentListener listener : listeners) {
            listener.fibDataAvailable(patternData);
        }
    }

    @Override
    public void close() {
        // The pending request is withdrawn from the service first, so an already queued task finds
        // no entry and ends without searching. The flag then makes later deliveries return early.
        service.closeAgent(this);
        closed = true;
        synchronized (subscriptionLock) {
            listeners.clear();
            subscribedPatterns.clear();
        }
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    @NonNls
    public String toString() {
        return "PatternAgent[uuid= " + uuid
                + ";symbol= " + symbol
                + "; timeFrame: " + timeFrame
                + "; classic models count= " + subscribedPatterns.size()
                + " fibonacci models count= " + subscribedFibPatterns.size();
    }

    /**
     * Holds one request: symbol, candle aggregation period and the two query-model sets, stored as
     * given without copying. getCurrentSubscriptionsSnapshot supplies fresh sets.
     */
    static class SubscriptionSnapshot {
        private final String symbol;
        private final CandlePeriod aggregationPeriod;
        private final Set<ClassicPatternQueryModel> models;
        private final Set<FibonacciQueryModel> fibModels;

        public SubscriptionSnapshot(String symbol, CandlePeriod aggregationPeriod, Set<ClassicPatternQueryModel> models,
                Set<FibonacciQueryModel> fibModels) {
            this.symbol = symbol;
            this.aggregationPeriod = aggregationPeriod;
            this.models = models;
            this.fibModels = fibModels;
        }

        public String getSymbol() {
            return symbol;
        }

        public CandlePeriod getAggregationPeriod() {
            return aggregationPeriod;
        }

        public Set<ClassicPatternQueryModel> getModels() {
            return models;
        }

        public Set<FibonacciQueryModel> getFibModels() {
            return fibModels;
        }

        @Override
        @NonNls
        public String toString() {
            return "{symbol='" + symbol + '\'' +
                    ", aggregationPeriod=" + aggregationPeriod +
                    ", pattern models=" + models +
                    ", fibonnaci models=" + fibModels + "}";
        }
    }
}
