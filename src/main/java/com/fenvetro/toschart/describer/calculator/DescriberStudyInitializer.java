package com.fenvetro.toschart.describer.calculator;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.GenerationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Performs initial configuration on describer's rules studies.
 */
public final class DescriberStudyInitializer {

    /**
     * One compiler per initializer, so compiled scripts are reused only across calls on this
     * instance.
     */
    private final DescriberCompiler compiler = new DescriberCompiler();

    /**
     * Initialize study's thinkScript runtime based on the thinkScript
     * of a describer rule.
     *
     * @param thinkScript   to be initialized
     * @param symbol        symbol to which rule is applied
     * @param period        describer rule aggregation period
     * @param range         chart range of describer rule
     * @return result of initialization
     */
    public Result initializeStudy(String thinkScript, CompositeCandleSymbol symbol, ChartAggregationPeriod period, ChartRange range) {
        // A script that failed once fails again from the cache without recompiling.
        GenerationResult generationResult = compiler.compile(thinkScript);
        if (generationResult.hasErrors()) {
            // Only the messages are kept. Their order follows the iteration of the errors map.
            return new Failure(generationResult.getErrors().values().stream()
                .map(Throwable::getMessage)
                .collect(Collectors.toList()));
        } else {
            // Each successful call gets its own calculator and time machine, while the compiled
            // script is shared.
            var ruleRuntime = new DescriberRuleThinkScriptRuntime(symbol, period, range);
            return new Success(ruleRuntime.withStudy(generationResult));
        }
    }

    /**
     * The private constructor means only the nested Success and Failure can extend this class, so
     * match covers every case.
     */
    public abstract static class Result {
        private Result() { // sealed class emulation code
        }

        public abstract <R> R match(Function<Success, R> onSuccess, Function<Failure, R> onFailure);
    }

    public static final class Success extends Result {
        private final DescriberSingleStudyThinkScriptRuntime studyRuntime;

        Success(DescriberSingleStudyThinkScriptRuntime studyRuntime) {
            this.studyRuntime = studyRuntime;
        }

        @Override
        public <R> R match(Function<Success, R> onSuccess, Function<Failure, R> onFailure) {
            return onSuccess.apply(this);
        }

        public DescriberSingleStudyThinkScriptRuntime getStudyRuntime() {
            return studyRuntime;
        }
    }

    public static final class Failure extends Result {
        private final List<String> errors;

        Failure(List<String> errors) {
            // The list is copied and then wrapped: later changes to the argument do not show, and
            // callers cannot modify it.
            this.errors = Collections.unmodifiableList(new ArrayList<>(errors));
        }

        @Override
        public <R> R match(Function<Success, R> onSuccess, Function<Failure, R> onFailure) {
            return onFailure.apply(this);
        }

        public List<String> getErrors() {
            return errors;
        }
    }
}
