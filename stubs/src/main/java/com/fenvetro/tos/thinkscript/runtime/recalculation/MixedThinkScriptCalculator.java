// Stand-in for the thinkScript engine's calculator of the studies and strategies of a chart.
package com.fenvetro.tos.thinkscript.runtime.recalculation;

import com.fenvetro.tos.thinkscript.calculator.OneScriptCalculator;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.runtime.BaseStrategyRegistry;

/**
 * Calculates the studies and the strategies of a chart over the core API's bars; the strategies' combined state
 * goes to the core API's strategy registry.
 */
public class MixedThinkScriptCalculator extends OneScriptCalculator {
    public MixedThinkScriptCalculator(ScriptCoreApi coreApi) {
        super(coreApi, coreApi.getStrategyCore() instanceof BaseStrategyRegistry
            ? (BaseStrategyRegistry) coreApi.getStrategyCore() : new BaseStrategyRegistry());
    }
}
