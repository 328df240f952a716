/*
 * Factory registered as a ThinkScriptInstanceFactory, so each script instance it creates is a
 * ThinkScriptExtractor. It passes the calculator, GUI parent and generation result to the
 * constructor unchanged.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.ThinkScriptInstanceFactory;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;

public class ThinkScriptExtractorFactory implements ThinkScriptInstanceFactory {
    @Override
    public ScriptPublicApi create(ThinkScriptCalculator calculator, ThinkScriptGui parent, GenerationResult generationResult) {
        return new ThinkScriptExtractor(calculator, parent, generationResult);
    }
}
