/*
 * Forwards each PatternDataProvider call to a delegate resolved on first use: the proxy that the
 * RMI client returns for PatternDataProvider, or the VOID provider when no client was supplied.
 * Every public method calls initRmiIfNeeded before delegating, so the delegate is looked up once
 * and then reused for later calls.
 */
package com.fenvetro.toschart.patterns.service;

import com.fenvetro.logging.Logging;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.ClassicPatternQueryModel;
import com.fenvetro.toschart.patterns.model.FibonacciPattern;
import com.fenvetro.toschart.patterns.model.FibonacciQueryModel;
import com.fenvetro.toschart.patterns.model.PatternScanModel;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *   Provides true access to service.
 *   Lazy creates remote proxy through RMI if connection is available.
 */
public class RmiPatternDataProvider implements PatternDataProvider {
    private static final Logging log = Logging.getLogging(RmiPatternDataProvider.class);

    /**
     * May be null; in that case an error is logged once and all calls are answered by VOID.
     */
    private final RMIClient rmiClient;
    /**
     * Null until the first call; once a non-null delegate is stored, it is never replaced.
     */
    private PatternDataProvider proxy;

    public RmiPatternDataProvider(RMIClient rmiClient) {
        this.rmiClient = rmiClient;
    }

    @Override
    public Map<ClassicPatternQueryModel, List<ClassicPattern>> findPatterns(
            String ticker,
            ChartAggregationPeriod chartAggregationPeriod,
            Set<ClassicPatternQueryModel> queries)
    {
        initRmiIfNeeded();
        return proxy.findPatterns(ticker, chartAggregationPeriod, queries);
    }

    @Override
    public Map<FibonacciQueryModel, List<FibonacciPattern>> findFibonacciPatterns(
            String ticker,
            ChartAggregationPeriod chartAggregationPeriod,
            Set<FibonacciQueryModel> queries)
    {
        initRmiIfNeeded();
        return proxy.findFibonacciPatterns(ticker, chartAggregationPeriod, queries);
    }

    @Override
    public Set<String> findSymbols(Set<PatternScanModel> queries, boolean divideSymbols) {
        initRmiIfNeeded();
        return proxy.findSymbols(queries, divideSymbols);
    }

    @Override
    public int findMatchesCount(PatternScanModel query) {
        initRmiIfNeeded();
        return proxy.findMatchesCount(query);
    }

    private void initRmiIfNeeded() {
        if (proxy != null) {
            return;
        }
        // A missing client is logged a single time because VOID is stored and the early return
        // above skips this branch afterwards.
        if (rmiClient == null) {
            log.error("Pattern service is unavailable.");
            proxy = VOID;
            return;
        }
        // If getProxy returns null, proxy stays null, and the next call tries the lookup again.
        proxy = rmiClient.getProxy(PatternDataProvider.class);
    }
}
