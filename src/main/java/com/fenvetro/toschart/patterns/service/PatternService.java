/*
 * Runs pattern searches for its agents on one background thread. An agent asks for processing by
 * putting itself into a map keyed by its UUID. Only a put that adds a new entry queues a task, so
 * repeated requests while one is pending collapse into a single search. When the task runs it
 * removes the entry, snapshots the agent's subscription, queries the data provider for classic and
 * then Fibonacci patterns, and hands each result to the agent. Match counting uses the same
 * thread, so it waits behind queued searches.
 */
package com.fenvetro.toschart.patterns.service;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.ClassicPatternQueryModel;
import com.fenvetro.toschart.patterns.model.FibonacciPattern;
import com.fenvetro.toschart.patterns.model.FibonacciQueryModel;
import com.fenvetro.toschart.patterns.model.PatternScanModel;
import com.fenvetro.util.IdentityHashSet;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A pattern service that performs patterns search requests in background.
 * <p>
 * Search requests of an agent are scheduled only when it has a symbol, subscribed patterns and listeners.
 * <p>Successful queries produce lists of found {@link ClassicPattern}s and {@link FibonacciPattern}s</p>
 */
@SuppressWarnings("WeakerAccess")
public class PatternService {

    private static final Logging log = Logging.getLogging(PatternService.class);

    /**
     * With a single worker thread, searches and match counts run one at a time in submission
     * order.
     */
    private final ExecutorService executorService;

    private final PatternDataProvider dataProvider;

    /**
     * Agents with a queued task that has not started; an entry leaves when its task starts or the
     * agent closes.
     */
    private final ConcurrentMap<String, DefaultPatternAgent> agentsToProcess = new ConcurrentHashMap<>();
    private final Set<DefaultPatternAgent> registeredAgents = new IdentityHashSet<>();

    public PatternService(PatternDataProvider dataProvider) {
        executorService = Executors.newSingleThreadExecutor(new NamedThreadFactory("Patterns-service"));
        this.dataProvider = dataProvider;
    }

    /**
     * Each agent created here stays in the identity set until closeAgent.
     */
    public PatternAgent createAgent() {
        DefaultPatternAgent agent = new DefaultPatternAgent(this);
        registeredAgents.add(agent);
        return agent;
    }

    public CompletionStage<Integer> findMatchesCount(PatternScanModel patternScan) {
        return CompletableFuture.supplyAsync(() -> dataProvider.findMatchesCount(patternScan), executorService);
    }

    void closeAgent(DefaultPatternAgent agent) {
        agentsToProcess.remove(agent.getUuid());
        registeredAgents.remove(agent);
    }

    protected void scheduleAgentProcessing(DefaultPatternAgent agent) {
        // Example: three changes before the worker runs put the same agent three times. Only the
        // first queues a task, and that task snapshots the state left by the third.
        DefaultPatternAgent existingAgent = agentsToProcess.put(agent.getUuid(), agent);
        if (existingAgent != null) {
            return;
        }
        executorService.execute(new AgentTask(agent));
    }

    /**
     * A task that performs processing of a scheduled patterns request.
     */
    private class AgentTask implements Runnable {

        private final DefaultPatternAgent agent;

        private AgentTask(DefaultPatternAgent agent) {
            this.agent = agent;
        }

        @Override
        public void run() {
            // A missing entry means the agent closed after its task was queued, so no search is
            // made.
            if (agentsToProcess.remove(agent.getUuid()) == null) {
                if (log.debugEnabled()) {
                    log.debug("Agent task was removed from the queue before execution: " + agent);
                }
                return;
            }
            // Start time is taken once, so the Fibonacci timing logged below also includes the
            // classic search.
            long startTime = System.currentTimeMillis();
            // The entry was removed before this snapshot, so a change made during the search
            // queues a new task instead of being lost.
            DefaultPatternAgent.SubscriptionSnapshot snapshot = agent.getCurrentSubscriptionsSnapshot();
            if (log.debugEnabled()) {
                log.debug("Starting task for processing agent: " + agent);
                log.debug("pattern request: " + snapshot);
            }
            if (!snapshot.getModels().isEmpty()) {

                Map<ClassicPatternQueryModel, List<ClassicPattern>> result;
                try {
                    result = dataProvider.findPatterns(snapshot.getSymbol(),
                            ChartAggregationPeriod.create(snapshot.getAggregationPeriod()), snapshot.getModels());
                } catch (Exception e) {
                    // search errors are logged and the task is stopped
                    log.error("Error occured while processing Classic pattern request", e);
                    // Returning here on a classic search error also skips the Fibonacci search for
                    // the same snapshot.
                    return;
                }
                agent.dataAvailable(result);

                if (log.debugEnabled()) {
                    long elapsed = System.currentTimeMillis() - startTime;
                    int totalPatternCount = 0;
                    // The count is computed only when debug logging is on.
                    for (List<ClassicPattern> patterns : result.values()) {
                        totalPatternCount += patterns.size();
                    }
                    log.debug("Agent task is finished in " + elapsed + "ms: " + agent + ". Found " + totalPatternCount + " classic patterns.");
                }
            }
            if (!snapshot.getFibModels().isEmpty()) {

                Map<FibonacciQueryModel, List<FibonacciPattern>> fibResult;
                try {
                    fibResult = dataProvider.findFibonacciPatterns(snapshot.getSymbol(),
                            ChartAggregationPeriod.create(snapshot.getAggregationPeriod()), snapshot.getFibModels());
                } catch (Exception e) {
                    // search errors are logged and the task is stopped
                    log.error("Error occured while processing Fibonacci pattern request", e);
                    return;
                }
                agent.fibDataAvailable(fibResult);

                if (log.debugEnabled()) {
                    long elapsed = System.currentTimeMillis() - startTime;
                    int totalPatternCount = 0;
                    for (List<FibonacciPattern> patterns : fibResult.values()) {
                        totalPatternCount += patterns.size();
                    }
                    log.debug("Agent task is finished in " + elapsed + "ms: " + agent + ". Found " + totalPatternCount + " Fibonacci patterns.");
                }
            }
        }
    }
}
