/*
 * Serves chart descriptions over RMI. The three-argument describe returns a cached Description
 * under a minute old for the same symbol, aggregation and range, or else asks the current
 * Describer, and races either answer against a per-request timeout. The single-argument describe
 * parses the symbol, issues one such request per rule that fully matches it, and gathers the
 * results that arrive. Only successful calculations are written to the shared cache, which is
 * pruned on lookup and by a background task. reloadRules swaps the volatile describer, so later
 * requests use the new rules while running ones finish on the old Describer.
 */
package com.fenvetro.toschart.describer;

import com.fenvetro.logging.Logging;
import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.rmi.task.RMIServiceImplementation;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.toschart.describer.api.DescriberService;
import com.fenvetro.toschart.describer.api.Description;
import com.fenvetro.toschart.describer.api.DescriptionTriple;
import com.fenvetro.util.Histogram;
import com.fenvetro.util.Pair;
import com.dxfeed.api.DXFeed;
import com.dxfeed.promise.Promise;
import com.dxfeed.promise.Promises;

import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class DescriberServer implements DescriberService {
    private static final Logging log = Logging.getLogging(DescriberServer.class);
    /**
     * Cached responses count as fresh for one minute after the request that produced them started,
     * and the cleanup task runs at twice this interval.
     */
    private static final long RESPONSE_EXPIRATION_MILLIS = Duration.ofMinutes(1).toMillis();
    @NotNull
    private final HistoricalDataProvider dataProvider;
    private final String referenceRootUrl;
    private final Executor describerCalculationExecutor;
    private final long describeTimeoutMillis;
    private final Statistics statistics;
    /**
     * Keyed by request parameters and holding only successful descriptions; stale entries are
     * removed on lookup and every two minutes, so the reported size can include expired entries
     * until then.
     */
    private final ConcurrentMap<RequestParams, Response> cache = new ConcurrentHashMap<>();
    /**
     * One scheduler thread runs every request's timeout task, and each task fires after
     * describeTimeoutMillis even when the description arrived earlier, so pending tasks grow with
     * request rate times the timeout.
     */
    private final ScheduledExecutorService cancelExecutor = Executors.newSingleThreadScheduledExecutor(
        new NamedThreadFactory("DescriberTimeout"));
    @NotNull
    private volatile Describer describer;

    public DescriberServer(@NotNull DXFeed feed, @NotNull DescriberServerProperties properties,
        @NotNull List<DescriberRule> rules)
    {
        dataProvider = new DescriberHistoricalDataProvider(feed, Clock.systemDefaultZone());
        referenceRootUrl = properties.getReferenceRootUrl();
        // This pool and referenceRootUrl are handed to every Describer created here, including
        // those from reloadRules, so the calculation queue size in statistics spans rule reloads.
        describerCalculationExecutor = Executors.newFixedThreadPool(properties.getDescriberCalculationThreadsCount(),
            new NamedThreadFactory("DescriberCalc"));
        describeTimeoutMillis = properties.getDescriberTimeoutMillis();
        // Built before the service is exported below, so requests reaching this object always find
        // a describer.
        describer = new Describer(rules, dataProvider, referenceRootUrl, describerCalculationExecutor);


        RMIEndpoint endpoint = RMIEndpoint.createEndpoint(RMIEndpoint.Side.SERVER);
        endpoint.connect(properties.getRmiBindAddress());
        // The RMI server gets its own fixed pool, separate from the calculation pool, so waiting
        // requests and running calculations are queued and counted apart.
        Executor rmiExecutor = Executors.newFixedThreadPool(properties.getRmiThreadsCount(),
            new NamedThreadFactory("DescriberServerRmi"));
        endpoint.getServer().setDefaultExecutor(rmiExecutor);
        RMIServiceImplementation<DescriberService> rmiService = new RMIServiceImplementation<>(this,
            DescriberService.class);

        endpoint.getServer().export(rmiService);
        // The casts hold because Executors.newFixedThreadPool returns a ThreadPoolExecutor; the
        // suppliers read queue and cache sizes each time statistics are queried, and the lambda
        // re-reads the describer field so the rule-miss list follows reloads.
        statistics = new Statistics(
            ((ThreadPoolExecutor) rmiExecutor).getQueue()::size,
            cache::size,
            ((ThreadPoolExecutor) describerCalculationExecutor).getQueue()::size,
            () -> describer.getRuleMissingRequests());
        statistics.rulesNumber.set(rules.size());
        Histogram.start();
        scheduleCacheCleanup();
    }

    /**
     * Strictly older than the expiry: a response stamped at 1000 is still served at 61000 and
     * counts as old from 61001.
     */
    private static boolean isResponseOld(Response response, long now) {
        return response.timestamp + RESPONSE_EXPIRATION_MILLIS < now;
    }

    /**
     * First run two minutes after construction, then every two minutes; since describe also checks
     * age on lookup, an entry between one and two minutes old stays in the map but is never
     * served.
     */
    private void scheduleCacheCleanup() {
        ScheduledExecutorService cacheCleaner = Executors.newSingleThreadScheduledExecutor(
            new NamedThreadFactory("CacheCleaner"));
        cacheCleaner.scheduleAtFixedRate(() -> {
            long now = System.currentTimeMillis();
            cache.entrySet().removeIf(entry -> isResponseOld(entry.getValue(), now));
        }, RESPONSE_EXPIRATION_MILLIS * 2, RESPONSE_EXPIRATION_MILLIS * 2, TimeUnit.MILLISECONDS);
    }


    @NotNull
    @Override
    public Promise<Description> describe(@NotNull String symbol, @NotNull ChartAggregationPeriod aggregationPeriod,
        @NotNull ChartRange range)
    {
        String message = String.format("Describe symbol: \"%s\", aggregation: \"%s\", range: \"%s\"",
            symbol, aggregationPeriod, range);
        log.info(message);
        // startTime is both the timestamp stored with the cached response and the origin of the
        // measured execution time, so a calculation that took 20 s stays cached only about 40 s
        // after it finished.
        long startTime = System.currentTimeMillis();
        RequestParams requestParams = new RequestParams(symbol, aggregationPeriod, range);
        Response candidate = cache.get(requestParams);
        if (candidate != null && isResponseOld(candidate, startTime)) {
            // The two-argument remove deletes the entry only if it is still this stale response,
            // so a fresh entry another thread put meanwhile survives.
            cache.remove(requestParams, candidate);
            candidate = null;
        }
        Promise<Description> descriptionPromise;
        if (candidate != null) {
            descriptionPromise = Promise.completed(candidate.description);
            statistics.incomingRequestsCacheHitsNum.incrementAndGet();
            log.info(String.format("Got description from cache for symbol: \"%s\", aggregation: \"%s\", range: \"%s\"",
                symbol, aggregationPeriod, range));
        } else {
            // Identical requests that miss at the same time each start their own calculation,
            // since nothing is cached until one completes.
            descriptionPromise = describer.describe(symbol, aggregationPeriod, range);
            // Cancelled or failed calculations are not cached, so the next request for the same key
            // recalculates.
            descriptionPromise.whenDone(p -> {
                if (p.isCancelled()) {

                    log.info(String.format("Client-side or timeout cancellation for symbol: \"%s\", aggregation: \"%s\", range: \"%s\"",
                        symbol, aggregationPeriod, range));
                    return;
                }
                if (p.getException() != null) {
                    log.warn(String.format("Calculation failed for symbol: \"%s\", aggregation: \"%s\", range: \"%s\"",
                        symbol, aggregationPeriod, range), p.getException());
                    return;
                }
                // A later put overwrites, so if two identical calculations finish, the last one to
                // complete stays cached.
                cache.put(requestParams, new Response(startTime, p.getResult()));
                logCalculatedDescription(symbol, aggregationPeriod, range, startTime, p.getResult());
            });
        }
        // Counted on every call, including the per-rule calls from the single-argument describe,
        // so one client call there can add several.
        statistics.incomingRequestsNum.incrementAndGet();
        // whichever completes first: the calculated description or the timeout failure
        return Promises.anyOf(descriptionPromise, scheduleTimeout());
    }

    @NotNull
    @Override
    public Promise<List<DescriptionTriple>> describe(@NotNull String symbol) {
        CompositeCandleSymbol compositeSymbol;
        // An invalid symbol yields an empty list rather than a failed promise, the same result as
        // a symbol that no rule matches.
        try {
            compositeSymbol = CompositeCandleSymbol.parseComposite(symbol);
        } catch (IllegalArgumentException e) {
            log.warn("Trying to describe invalid symbol: " + symbol, e);
            return Promise.completed(Collections.emptyList());
        }
        List<Promise<DescriptionTriple>> triplePromises = new ArrayList<>();
        // Only rules whose own period and range fully match the symbol are used, and each yields
        // one request with that rule's range and period.
        List<DescriberRule> matchingRules = RuleMatcher.findFullMatches(describer.getRules(), compositeSymbol);
        for (DescriberRule rule : matchingRules) {
            ChartRange range = rule.getRange();
            ChartAggregationPeriod period = ChartAggregationPeriod.create(rule.getPeriod());
            Promise<Description> description = describe(symbol, period, range);
            Promise<DescriptionTriple> triplePromise = mapPromise(description,
                desc -> new DescriptionTriple(desc, period, range));
            triplePromises.add(triplePromise);
        }
        Promise<List<DescriptionTriple>> result = new Promise<>();
        // Only promises holding a result contribute, so failed calculations are dropped, while a
        // timed-out request still appears because the timeout completes normally with a failure
        // Description.
        Promises.allOf(triplePromises).whenDone(aVoid -> {
            List<DescriptionTriple> descriptionTriples = triplePromises.stream()
                .filter(Promise::hasResult)
                .map(Promise::getResult)
                .collect(Collectors.toList());
            result.complete(descriptionTriples);
        });
        return result;
    }

    /**
     * Carries the source's exception across unchanged and otherwise applies mappingFunction; the
     * returned promise has no link back, so cancelling it does not cancel the source.
     */
    private static <T, U> Promise<U> mapPromise(Promise<T> promise, Function<T, U> mappingFunction) {
        Promise<U> toReturn = new Promise<>();
        promise.whenDone(p -> {
            if (p.getException() != null) {
                toReturn.completeExceptionally(p.getException());
            } else {
                toReturn.complete(mappingFunction.apply(p.getResult()));
            }
        });
        return toReturn;
    }

    private void logCalculatedDescription(@NotNull String symbol,
        @NotNull ChartAggregationPeriod aggregationPeriod, @NotNull ChartRange range,
        long startTime, Description description)
    {
        // Measured from entry into describe to completion, so time spent waiting in the
        // calculation pool is included.
        long executionTime = System.currentTimeMillis() - startTime;
        Histogram.addValue("DescriberServer.describe.exec_time", executionTime);
        // At debug level the full description is logged, otherwise only the timing.
        if (log.debugEnabled())
            log.debug(String.format("Description for symbol: \"%s\", aggregation: \"%s\", range: \"%s\":%n\"%s\", " +
                    "execution: %d ms",
                symbol, aggregationPeriod, range, description, executionTime));
        else
            log.info(String.format("Calculated description for symbol: \"%s\", aggregation: \"%s\", range: \"%s\", " +
                    "execution: %d ms",
                symbol, aggregationPeriod, range, executionTime));
        // Misses are counted only when a calculation completes successfully. Hits are
        // counted as soon as the request arrives.
        this.statistics.incomingRequestsCacheMissesNum.incrementAndGet();
    }

    /**
     * The timeout completes normally with a failure Description rather than an exception, so
     * clients receive it as a result; the isDone check skips completion and the timeout counter
     * when the promise was already completed or cancelled.
     */
    private Promise<Description> scheduleTimeout() {
        Promise<Description> timeout = new Promise<>();
        cancelExecutor.schedule(() -> {
            if (timeout.isDone())
                return;
            timeout.complete(Description.failure("Timeout"));
            this.statistics.incomingRequestsTimeoutNum.incrementAndGet();
        }, describeTimeoutMillis, TimeUnit.MILLISECONDS);
        return timeout;
    }

    /**
     * The cache is not cleared, so descriptions computed under the old rules can still be served
     * for up to a minute.
     */
    public void reloadRules(@NotNull List<DescriberRule> rules) {
        describer = new Describer(rules, dataProvider, referenceRootUrl, describerCalculationExecutor);
        statistics.rulesNumber.set(rules.size());
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void printStatus() {
        // Status of whichever Describer is current, followed by the server statistics.
        describer.printStatus();
        log.info(statistics.toString());
    }


    /**
     * Cache key; equality and hash cover all three fields, so the same symbol with another period
     * or range is cached separately.
     */
    static class RequestParams {
        final String symbol;
        final ChartAggregationPeriod period;
        final ChartRange range;

        RequestParams(String symbol, ChartAggregationPeriod period, ChartRange range) {
            this.symbol = symbol;
            this.period = period;
            this.range = range;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RequestParams that = (RequestParams) o;

            if (!symbol.equals(that.symbol)) return false;
            if (!period.equals(that.period)) return false;
            return range.equals(that.range);
        }

        @Override
        public int hashCode() {
            int result = symbol.hashCode();
            result = 31 * result + period.hashCode();
            result = 31 * result + range.hashCode();
            return result;
        }
    }

    static class Response {
        /**
         * Start time of the request that produced the description, in epoch milliseconds.
         */
        final long timestamp;
        final Description description;

        Response(long timestamp, Description description) {
            this.timestamp = timestamp;
            this.description = description;
        }
    }

    /**
     * Counters are atomic because RMI threads, completion callbacks and the timeout thread update
     * them concurrently; the supplier-backed values are sampled on each read rather than stored.
     */
    public static class Statistics {
        private final AtomicInteger incomingRequestsNum = new AtomicInteger();
        private final AtomicInteger incomingRequestsCacheHitsNum = new AtomicInteger();
        private final AtomicInteger incomingRequestsCacheMissesNum = new AtomicInteger();
        private final AtomicInteger incomingRequestsTimeoutNum = new AtomicInteger();
        private final IntSupplier incomingRequestsQueueSize;
        private final AtomicInteger rulesNumber = new AtomicInteger();
        private final IntSupplier cacheSize;
        private final IntSupplier calculationQueueSize;
        private final Supplier<List<Pair<String, Integer>>> topRuleMissingRequests;

        private Statistics(
            IntSupplier incomingRequestsQueueSize,
            IntSupplier cacheSize,
            IntSupplier calculationQueueSize,
            Supplier<List<Pair<String, Integer>>> topRuleMissingRequests)
        {
            this.incomingRequestsQueueSize = incomingRequestsQueueSize;
            this.cacheSize = cacheSize;
            this.calculationQueueSize = calculationQueueSize;
            this.topRuleMissingRequests = topRuleMissingRequests;
        }

        public int getIncomingRequestsNum() {
            return incomingRequestsNum.intValue();
        }

        public int getIncomingRequestsCacheHitsNum() {
            return incomingRequestsCacheHitsNum.intValue();
        }

        public int getIncomingRequestsCacheMissesNum() {
            return incomingRequestsCacheMissesNum.intValue();
        }

        public int getIncomingRequestsTimeoutNum() {
            return incomingRequestsTimeoutNum.intValue();
        }

        public int getRulesNumber() {
            return rulesNumber.intValue();
        }

        public int getIncomingRequestsQueueSize() {
            return incomingRequestsQueueSize.getAsInt();
        }

        public int getCacheSize() {
            return cacheSize.getAsInt();
        }

        public int getCalculationQueueSize() {
            return calculationQueueSize.getAsInt();
        }

        public List<Pair<String, Integer>> getTopRuleMissingRequests() {
            return topRuleMissingRequests.get();
        }

        @Override
        public String toString() {
            // Counters print their current values and suppliers are evaluated when the string is
            // built.
            return "Server statistics: {" +
                "\n\tincomingRequestsNum=" + incomingRequestsNum +
                "\n\tincomingRequestsCacheHitsNum=" + incomingRequestsCacheHitsNum +
                "\n\tincomingRequestsCacheMissesNum=" + incomingRequestsCacheMissesNum +
                "\n\tincomingRequestsTimeoutNum=" + incomingRequestsTimeoutNum +
                "\n\tincomingRequestsQueueSize=" + incomingRequestsQueueSize.getAsInt() +
                "\n\tcalculationQueueSize=" + calculationQueueSize.getAsInt() +
                "\n\tcacheSize=" + cacheSize.getAsInt() +
                "\n\trulesNumber=" + rulesNumber +
                "\n\ttopRuleMissingRequests=" + topRuleMissingRequests.get() +
                "\n}";
        }
    }
}
