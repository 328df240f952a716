// Stand-in for the thinkScript engine's making of script instances to check scripts and their inputs.
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.CoreApiImpl;
import com.fenvetro.tos.thinkscript.exceptions.TSException;
import com.fenvetro.tos.thinkscript.runtime.recalculation.MixedThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;

/**
 * Compiles a script and makes an instance of it with its default inputs, off any chart.
 */
public final class ThinkScriptValidationUtils {
    private ThinkScriptValidationUtils() {
    }

    /**
     * @param language the language of the body (study or strategy)
     * @param collection the scripts it may reference
     * @param register whether the instance is registered with its calculator
     * @throws TSException when the script does not compile
     */
    public static ScriptPublicApi createInstanceByScriptNameAndBody(String name, String body, LanguageStrategy language,
        ScriptCollection collection, boolean register) throws TSException
    {
        GenerationResult result =
            CompileUtils.tryToCompile(new ScriptDefinition(name, body), language, collection);
        if (result.hasErrors())
            throw new TSException("Script " + name + " has errors: " + result.getErrors().values());
        MixedThinkScriptCalculator calculator =
            new MixedThinkScriptCalculator(new CoreApiImpl(new StrategyConfiguration(StrategyConfiguration.MOCK)));
        ScriptPublicApi instance = CompileUtils.newScriptInstance(result, calculator, new ScriptCalculatorThinkScriptGui());
        if (register)
            calculator.registerStudy(instance);
        return instance;
    }
}
