/*
 * Builds a chart description asynchronously. describe validates and parses the symbol, looks up a
 * rule for the symbol, period and range, and reports each lookup to a collector of rule-less
 * requests. The calculation executor then initializes every distinct script of the rule's
 * conditions and requests candles reaching back far enough for the largest past offset. When the
 * candles arrive it evaluates the conditions in order, filling templates for those whose boolean
 * script is non-zero. A single Promise carries the result, and cancelling it or completing it
 * exceptionally cancels the pending task and history request. Each async stage checks whether that
 * promise is already done before working, and every stage's timing is logged.
 */
package com.fenvetro.toschart.describer;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.toschart.describer.api.Description;
import com.fenvetro.toschart.describer.api.DescriptionPiece;
import com.fenvetro.toschart.describer.calculator.DescriberStudyInitializer;
import com.fenvetro.toschart.describer.template.DescriberTemplateEngine;
import com.fenvetro.toschart.describer.template.TemplateParseException;
import com.fenvetro.util.Pair;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.promise.Promise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * The Describer class finds the rule matching the requested symbol, aggregation period and range, and evaluates
 * its conditions &mdash; pairs of a boolean ThinkScript and a calculation ThinkScript &mdash; in sequential order
 * against the historical data. For every condition whose boolean script is true, the template is filled
 * with the calculated values and the resulting pieces are added to the description.
 */
public final class Describer {
    /**
     * Used only by the blocking describe overload as its await limit; the asynchronous overload
     * sets no timeout of its own.
     */
    public static final long DESCRIBER_TIMEOUT_MILLIS = 10_000;
    private static final Logging log = Logging.getLogging(Describer.class);
    /**
     * Marks a stage that was never reached: appendDefined skips a step whose start has this value
     * and uses the overall finish for an undefined end.
     */
    private static final long UNDEFINED_MILLIS = Long.MIN_VALUE;

    private final HistoricalDataProvider dataProvider;
    private final DescriberTemplateEngine templateEngine;
    private final DescriberStudyInitializer studyInitializer;
    private final List<DescriberRule> rules;
    private final Executor calculationExecutor;

    /**
     * Fed a failure on each request with no matching rule and a success on each request that has
     * one, both keyed by the formatted parameter string; getRuleMissingRequests exposes its top
     * entries.
     */
    private final FailedRequestsCollector
        failedRequestsCollector = new FailedRequestsCollector(5, 10000);

    /**
     * Constructs the Describer instance with the list of rules, the historical data provider, and the root URL
     * for descriptions.
     * This constructor calls {@link #Describer(List, HistoricalDataProvider, String, Executor)} passing in
     * {@link ForkJoinPool#commonPool()} to the last parameter.
     */
    Describer(
        @NotNull List<DescriberRule> rules,
        @NotNull HistoricalDataProvider dataProvider,
        String referenceRootUrl)
    {
        this(rules, dataProvider, referenceRootUrl, ForkJoinPool.commonPool());
    }

    /**
     * Constructs the Describer instance with the list of rules, the historical data provider, the root URL
     * for descriptions, and the executor used for calculations.
     */
    public Describer(
        @NotNull List<DescriberRule> rules,
        @NotNull HistoricalDataProvider dataProvider,
        String referenceRootUrl,
        Executor calculationExecutor)
    {
        // The copy is wrapped as unmodifiable, so later changes to the caller's list do not affect
        // matching, and the list returned by getRules cannot be changed.
        this.rules = Collections.unmodifiableList(new ArrayList<>(rules));
        this.studyInitializer = new DescriberStudyInitializer();
        this.dataProvider = dataProvider;
        this.templateEngine = new DescriberTemplateEngine(referenceRootUrl);
        this.calculationExecutor = calculationExecutor;
    }

    /**
     * Package-visible so the historical data provider logs requests in the same format.
     */
    static String formatParams(String symbol, CandlePeriod period, ChartRange range) {
        return String.format("(symbol: %s, aggregation: %s, range: %s)",
            symbol, period.toString(), range.getShortNameWithoutSpace());
    }

    /**
     * Each stage runs from its own start to the next stage's start. Example: whole=1000,
     * init=1005, history=1010, calc undefined, finish=1300 gives calc queue=5, ts init=5,
     * dxfeed=290 and TOTAL=300, with no calc entry.
     */
    private static void logTimes(
            String symbol,
            CandlePeriod period,
            ChartRange range,
            long wholeStart,
            long initStart,
            long historyRequestStart,
            long calcStart)
    {
        long wholeFinish = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder(String.format("describe%s times:", formatParams(symbol, period, range)));

        appendDefined(sb, " calc queue=", wholeStart, initStart, wholeFinish);
        appendDefined(sb, ", ts init=", initStart, historyRequestStart, wholeFinish);
        appendDefined(sb, ", dxfeed=", historyRequestStart, calcStart, wholeFinish);
        appendDefined(sb, ", calc=", calcStart, wholeFinish, wholeFinish);
        appendDefined(sb, ", TOTAL=", wholeStart, wholeFinish, wholeFinish);
        log.info(sb.toString());
    }

    private static void appendDefined(StringBuilder sb, String step, long start, long finish, long wholeFinish) {
        if (start == UNDEFINED_MILLIS) {
            return;
        }
        // A stage that began but has no following stage start is closed at the overall finish, so
        // the last stage reached still gets a duration.
        if (finish == UNDEFINED_MILLIS) {
            finish = wholeFinish;
        }
        sb.append(step).append(finish - start).append(" ms");
    }

    /**
     * Request a Description of the Chart, waiting up to {@link #DESCRIBER_TIMEOUT_MILLIS} for the result.
     */
    Description describe(
            String symbol,
            CandlePeriod candlePeriod,
            ChartRange range)
    {
        final ChartAggregationPeriod period = ChartAggregationPeriod.create(candlePeriod);
        // On timeout dxfeed's await cancels the promise, and the listeners set up in the
        // asynchronous overload turn that into cancelling the pending work.
        return describe(symbol, period, range).await(DESCRIBER_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * Request a Description of the Chart in an asynchronous way.
     *
     * @return a promise which is completed by either a successful Description or a failure Description.
     */
    public Promise<Description> describe(
            String symbol,
            ChartAggregationPeriod period,
            ChartRange range)
    {
        // Taken before any validation, so TOTAL also covers the time the task waits in the
        // executor queue.
        final long startWhole = System.currentTimeMillis();
        if (symbol.isEmpty()) {
            // Early failures come back as already-completed promises holding a failure
            // Description, not as exceptional promises.
            return Promise.completed(Description.failure("Trying to describe an empty symbol."));
        }
        final CompositeCandleSymbol compositeSymbol;
        try {
            compositeSymbol = CompositeCandleSymbol.parseComposite(symbol);
        } catch (IllegalArgumentException e) {
            log.warn("Trying to describe invalid symbol: " + symbol, e);
            return Promise.completed(Description.failure("Trying to describe invalid symbol: " + symbol));
        }
        final CandlePeriod candlePeriod = period.getPeriod();
        final Optional<DescriberRule> maybeRule =
            RuleMatcher.find(rules, DescriberRule::getMatcher, compositeSymbol, candlePeriod, range);
        final String params = formatParams(symbol, candlePeriod, range);
        // Misses and hits are both reported to the collector under the same params key, so a later
        // hit is recorded against the same entry.
        if (!maybeRule.isPresent()) {
            failedRequestsCollector.failure(params);
            return Promise.completed(Description.failure("No rule for " + params));
        }
        failedRequestsCollector.success(params);
        final DescriberRule rule = maybeRule.get();

        // The runAsync task does not complete this promise itself; the stage that
        // describeWithStudies schedules for when the candles arrive completes it.
        Promise<Description> descriptionPromise = new Promise<>();
        CompletableFuture<Void> calculationFuture = CompletableFuture.runAsync(() -> {
            // Catches a promise that was cancelled while the task sat in the executor queue, in
            // which case only the queue wait is logged.
            if (descriptionPromise.isDone()) { // For fast cancel by timeout
                logTimes(symbol, candlePeriod, range, startWhole, UNDEFINED_MILLIS,
                    UNDEFINED_MILLIS, UNDEFINED_MILLIS);
                return;
            }

            final long initStart = System.currentTimeMillis();

            log.info("Calculating description for " + formatParams(symbol, period.getPeriod(), range));

            // The studies must be initialized before data is requested, because the length of
            // history to fetch depends on their past offsets.
            final Map<String, DescriberStudyInitializer.Result> initializedStudies =
                initializeStudies(compositeSymbol, period, range, rule);

            describeWithStudies(symbol, period, range, compositeSymbol, candlePeriod, rule,
                initializedStudies, descriptionPromise, startWhole, initStart);
        }, calculationExecutor);

        // cancel(true) on a CompletableFuture does not interrupt a task that is already running,
        // so the isDone checks at the start of each stage are what stop the work.
        descriptionPromise.whenDone(p -> {
            if (p.isCancelled() || p.hasException()) {
                calculationFuture.cancel(true);
            }
        });

        return descriptionPromise;
    }

    @NotNull
    public List<Pair<String, Integer>> getRuleMissingRequests() {
        return failedRequestsCollector.getTopRequests();
    }

    @NotNull
    List<DescriberRule> getRules() {
        return rules;
    }

    private Map<String, DescriberStudyInitializer.Result> initializeStudies(
            CompositeCandleSymbol compositeSymbol,
            ChartAggregationPeriod period,
            ChartRange range,
            DescriberRule rule)
    {
        // Both scripts of every condition are gathered and deduplicated so each is initialized
        // once. distinct is required because Collectors.toMap throws IllegalStateException on a
        // duplicate key, for example when two conditions share a boolean script.
        return rule.getConditions().stream()
            .flatMap(condition -> Stream.of(
                condition.getConditionThinkScript(),
                condition.getThinkScript()))
            .distinct()
            .collect(Collectors.toMap(
                Function.identity(),
                script -> studyInitializer.initializeStudy(script, compositeSymbol, period, range)));
    }

    /**
     * Runs inside the executor task after initialization. It starts the candle request sized by
     * the largest past offset and schedules the evaluation for when the data arrives.
     */
    private void describeWithStudies(
            String symbol,
            ChartAggregationPeriod period,
            ChartRange range,
            CompositeCandleSymbol compositeSymbol,
            CandlePeriod candlePeriod,
            DescriberRule rule,
            Map<String, DescriberStudyInitializer.Result> initializedStudies,
            Promise<Description> descriptionPromise,
            long wholeStart,
            long initStart)
    {
        //Предзагрузка свечек.
        final long historyRequestStart = System.currentTimeMillis();

        final Promise<List<MIRecord>> historicalDataPromise =
            dataProvider.getHistoricalData(compositeSymbol, period, range, getPastOffset(initializedStudies));

        // Passes cancellation or failure of the outer promise on to the history request, so the
        // request is not left waiting on the feed.
        descriptionPromise.whenDone(p -> {
            if (p.isCancelled() || p.hasException()) {
                historicalDataPromise.cancel();
            }
        });

        // whenDoneAsync on calculationExecutor runs the ThinkScript evaluation there instead of on
        // the thread that completes the data promise.
        historicalDataPromise.whenDoneAsync(p -> {
            if (descriptionPromise.isDone()) { // For fast cancel by timeout
                logTimes(symbol, candlePeriod, range, wholeStart, initStart, historyRequestStart, UNDEFINED_MILLIS);
                return;
            }

            // getResult is null when the data promise was cancelled or failed, and
            // describeWithStudiesAndCandles reports that case as no data.
            final List<MIRecord> historicalData = historicalDataPromise.getResult();
            descriptionPromise.complete(describeWithStudiesAndCandles(
                symbol, candlePeriod, range, rule, initializedStudies, historicalData,
                wholeStart, initStart, historyRequestStart));
        }, calculationExecutor);
    }

    /**
     * Conditions are evaluated strictly in rule order, and each one that yields output contributes
     * one group of pieces; conditions with no output add nothing.
     */
    private Description describeWithStudiesAndCandles(
            String symbol,
            CandlePeriod candlePeriod,
            ChartRange range,
            DescriberRule rule,
            Map<String, DescriberStudyInitializer.Result> initializedStudies,
            List<MIRecord> historicalData,
            long wholeStart,
            long initStart,
            long historyRequestStart)
    {
        if (historicalData == null || historicalData.isEmpty()) {
            logTimes(symbol, candlePeriod, range, wholeStart, initStart, historyRequestStart, UNDEFINED_MILLIS);
            return Description.failure("No data for " + formatParams(symbol, candlePeriod, range));
        }

        final long calcStart = System.currentTimeMillis();

        final List<List<DescriptionPiece>> pieces = new ArrayList<>();

        for (final DescriberCondition condition : rule.getConditions()) {
            final String booleanThinkScript = condition.getConditionThinkScript();
            final String studyThinkScript = condition.getThinkScript();

            // This lookup and the one for the calculation script always find an entry, because
            // initializeStudies stored both scripts of every condition of this rule.
            DescriberStudyInitializer.Result booleanInitResult = initializedStudies.get(booleanThinkScript);
            final List<DescriptionPiece> toShow = booleanInitResult.match(
                booleanSuccess -> {
                    final Map<String, Double> booleanThinkScriptValues =
                        booleanSuccess.getStudyRuntime().withHistoricalData(historicalData);
                    // A boolean script must expose exactly one plot; with none or several, the
                    // condition is skipped with a warning.
                    if (booleanThinkScriptValues.size() != 1) {
                        log.warn("Weird plots in " + booleanThinkScript);
                        return Collections.emptyList();
                    }

                    final double booleanVal = booleanThinkScriptValues.values().iterator().next();

                    // Zero and NaN both count as false, and any other value, including a negative
                    // one such as -1.0, counts as true.
                    if (booleanVal == 0 || Double.isNaN(booleanVal)) {
                        return Collections.emptyList();
                    }

                    DescriberStudyInitializer.Result studyInitResult = initializedStudies.get(studyThinkScript);

                    return studyInitResult.match(
                        success -> {
                            Map<String, Double> values =
                                success.getStudyRuntime().withHistoricalData(historicalData);
                            try {
                                // If the template fails to parse, its raw text is shown as a
                                // single plain-text piece instead of the condition being dropped.
                                return templateEngine.generate(condition.getTemplate(), values, symbol);
                            } catch (TemplateParseException e) {
                                log.warn("Could not parse template: " + condition.getTemplateStr() + "\n" +
                                    e.getMessage());
                                return Collections.singletonList(new DescriptionPiece.PlainTextPiece(
                                    condition.getTemplateStr()));
                            }

                        },
                        failure -> {
                            logThinkScriptError(studyThinkScript, failure);
                            return Collections.emptyList();
                        }
                    );
                },
                booleanFailure -> {
                    logThinkScriptError(booleanThinkScript, booleanFailure);
                    return Collections.emptyList();
                }
            );

            if (!toShow.isEmpty()) {
                pieces.add(toShow);
            }
        }

        Description res;
        // A run in which no condition produced output is reported as a failure rather than as an
        // empty success.
        if (pieces.isEmpty()) {
            res = Description.failure("Calculated an empty description for " + formatParams(symbol,
                candlePeriod, range));
        } else {
            res = Description.success(pieces);
        }

        // This timing covers a full evaluation; the no-data branch above logs its own partial
        // times and returns early.
        logTimes(symbol, candlePeriod, range, wholeStart, initStart, historyRequestStart, calcStart);

        return res;
    }

    /**
     * Logs the number of configured rules.
     */
    public void printStatus() {
        log.info("Have " + rules.size() + "rule(s)");
    }

    /**
     * The history request must cover the study that needs the most past bars, so the maximum
     * offset is used. Failed initializations count as 0 and an empty map yields 0; offsets 20 and
     * 50 plus one failure give 50.
     */
    private static int getPastOffset(Map<String, DescriberStudyInitializer.Result> initializeStudies) {
        return initializeStudies.values().stream()
            .mapToInt(compilationResult -> compilationResult.match(
                    success -> success.getStudyRuntime().getPastOffset(),
                    failure -> 0))
            .max()
            .orElse(0);
    }

    /**
     * The script source is logged in full along with the errors, so the failing script can be
     * identified from the log alone.
     */
    private static void logThinkScriptError(final String code, final DescriberStudyInitializer.Failure failure) {
        log.warn("Could not calculate script:\n" + code + "\n\nGot errors:" + failure.getErrors().toString());
    }
}
