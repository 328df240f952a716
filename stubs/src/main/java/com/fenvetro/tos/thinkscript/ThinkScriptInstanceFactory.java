// Stand-in for the factory of script instances of the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;

/**
 * Makes the run-time instance of a compiled script.
 */
public interface ThinkScriptInstanceFactory {
    ScriptPublicApi create(ThinkScriptCalculator calculator, ThinkScriptGui parent, GenerationResult generationResult);
}
