/*
 * Builds the thinkScript calculation environment for one describer rule. A core API is fixed to
 * the rule's symbol and aggregation period, and a single calculator is bound to it. withStudy
 * turns a compiled result into a script instance, registers it on that calculator and
 * reinitializes. It then passes the core API, calculator, symbol and range to a
 * DescriberSingleStudyThinkScriptRuntime, which attaches the bar data.
 */
package com.fenvetro.toschart.describer.calculator;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.calculator.OneScriptCalculator;
import com.fenvetro.tos.thinkscript.data.CoreApiImpl;
import com.fenvetro.tos.thinkscript.runtime.BaseStrategyRegistry;
import com.fenvetro.tos.thinkscript.runtime.ScriptCalculatorThinkScriptGui;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;

/**
 * Runtime to calculate values of thinkScripts of describer rules.
 */
final class DescriberRuleThinkScriptRuntime {

    private final ThinkScriptCalculator calculator;
    private final CoreApiImpl coreApi;
    /**
     * The symbol and range are kept only to be passed on in withStudy, because the core API
     * exposes the symbol only as a string.
     */
    private final CompositeCandleSymbol symbol;
    private final ChartRange range;

    DescriberRuleThinkScriptRuntime(CompositeCandleSymbol symbol, ChartAggregationPeriod period, ChartRange range) {
        this.symbol = symbol;
        this.range = range;
        // This anonymous subclass makes every script on this calculator see the rule's symbol and
        // period rather than the defaults of CoreApiImpl.
        this.coreApi = new CoreApiImpl(new StrategyConfiguration(1, 1, 1)) {
            @Override
            public String getSymbol() {
                return symbol.toString();
            }

            @Override
            public ChartAggregationPeriod getAggregationPeriod() {
                return period;
            }

        };
        calculator = new OneScriptCalculator(coreApi, new BaseStrategyRegistry());
    }

    /**
     * Each call registers another study on the same shared calculator. Registration happens before
     * reinitAll so the new study is included.
     */
    DescriberSingleStudyThinkScriptRuntime withStudy(GenerationResult generationResult) {
        ScriptPublicApi scriptPublicApi = CompileUtils.newScriptInstance(generationResult,
            calculator, new ScriptCalculatorThinkScriptGui());
        calculator.registerStudy(scriptPublicApi);
        calculator.reinitAll();
        return new DescriberSingleStudyThinkScriptRuntime(coreApi, calculator, scriptPublicApi, symbol, range);
    }
}
