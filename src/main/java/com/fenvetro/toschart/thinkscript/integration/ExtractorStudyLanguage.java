/*
 * Study language whose instances come from ThinkScriptExtractorFactory. Its function provider is
 * the inherited one when assertions are enabled, and the no-assertion study provider otherwise.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.thinkscript.ThinkScriptInstanceFactory;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.toschart.script.FunctionProvider;
import com.fenvetro.toschart.script.StudyLanguage;

public class ExtractorStudyLanguage extends StudyLanguage {

    private final boolean assertEnabled;

    public ExtractorStudyLanguage(final boolean assertEnabled) {
        this.assertEnabled = assertEnabled;
    }

    @Override
    public IFunctionProvider getFunctionProvider() {
        return assertEnabled ? super.getFunctionProvider() : FunctionProvider.studyWithoutAssertion;
    }

    @Override
    public ThinkScriptInstanceFactory getFactory() {
        // A new factory is created on every call.
        return new ThinkScriptExtractorFactory();
    }
}
