/*
 * Declares a remotely exposed service, marked by the RMI service annotation, for querying chart
 * patterns. Classic and Fibonacci patterns are found for one symbol and aggregation period and
 * returned keyed by the query models that were asked for. Pattern scans either return a set of
 * symbols or a count of matches. VOID is a do-nothing implementation that returns an empty map, an
 * empty set or zero for every call.
 */
package com.fenvetro.toschart.patterns.service;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.ClassicPatternQueryModel;
import com.fenvetro.toschart.patterns.model.FibonacciPattern;
import com.fenvetro.toschart.patterns.model.FibonacciQueryModel;
import com.fenvetro.toschart.patterns.model.PatternScanModel;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RMIServiceInterface(name = "PatternDataProvider")
public interface PatternDataProvider {

    /**
     * The empty collections come from Collections and are immutable, so callers must not try to
     * add to what VOID returns.
     */
    PatternDataProvider VOID = new PatternDataProvider() {
        @Override
        public Map<ClassicPatternQueryModel, List<ClassicPattern>> findPatterns(String symbol, ChartAggregationPeriod aggregationPeriod,
                                                                                Set<ClassicPatternQueryModel> subscriptions) {
            return Collections.emptyMap();
        }

        @Override
        public Set<String> findSymbols(Set<PatternScanModel> patternScans, boolean intersect) {
            return Collections.emptySet();
        }

        @Override
        public int findMatchesCount(PatternScanModel patternScan) {
            return 0;
        }

        @Override
        public Map<FibonacciQueryModel, List<FibonacciPattern>> findFibonacciPatterns(String symbol, ChartAggregationPeriod aggregationPeriod, Set<FibonacciQueryModel> subscriptions) {
            return Collections.emptyMap();
        }
    };

    /**
     * Each requested subscription model can key a list of patterns in the result; VOID ignores all
     * arguments.
     */
    Map<ClassicPatternQueryModel, List<ClassicPattern>> findPatterns(String symbol,
                                                                     ChartAggregationPeriod aggregationPeriod,
                                                                     Set<ClassicPatternQueryModel> subscriptions);

    Map<FibonacciQueryModel, List<FibonacciPattern>> findFibonacciPatterns(String symbol,
                                                                           ChartAggregationPeriod aggregationPeriod,
                                                                           Set<FibonacciQueryModel> subscriptions);

    /**
     * VOID returns an empty set here whatever the intersect flag is.
     */
    Set<String> findSymbols(Set<PatternScanModel> patternScans, boolean intersect);

    int findMatchesCount(PatternScanModel patternScan);
}
