/*
 * Strategy language that always creates instances through ThinkScriptExtractorFactory. When
 * assertions are disabled, it swaps in the study function provider without assertions in place of
 * the inherited provider.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.thinkscript.ThinkScriptInstanceFactory;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.toschart.script.FunctionProvider;
import com.fenvetro.toschart.script.StrategyLanguage;

public class ExtractorStrategyLanguage extends StrategyLanguage {

    private final boolean assertEnabled;

    public ExtractorStrategyLanguage(final boolean assertEnabled) {
        this.assertEnabled = assertEnabled;
    }

    @Override
    public IFunctionProvider getFunctionProvider() {
        // With assertEnabled false, a strategy uses the study provider rather than the inherited
        // strategy one.
        return assertEnabled ? super.getFunctionProvider() : FunctionProvider.studyWithoutAssertion;
    }

    @Override
    public ThinkScriptInstanceFactory getFactory() {
        return new ThinkScriptExtractorFactory();
    }
}
