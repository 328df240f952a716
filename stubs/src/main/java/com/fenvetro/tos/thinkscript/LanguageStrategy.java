// Stand-in for a language variant (study, strategy) of the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.functions.BaseFunctions;
import com.fenvetro.tos.thinkscript.functions.ConstantRecordHolder;
import com.fenvetro.tos.thinkscript.functions.FunctionCollectionFactory;
import com.fenvetro.tos.thinkscript.functions.IConstantProvider;
import com.fenvetro.tos.thinkscript.functions.IFunctionCollection;
import com.fenvetro.tos.thinkscript.functions.ServerFunctionProvider;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;

import java.util.Map;

/**
 * The variant of the language a script is compiled in: its functions, its constants and the factory of its
 * instances.
 */
public abstract class LanguageStrategy {
    private static final IFunctionProvider BASE_FUNCTIONS;
    private static final ConstantRecordHolder BASE_CONSTANTS = new ConstantRecordHolder();

    static {
        IFunctionCollection functions = FunctionCollectionFactory.create();
        BaseFunctions.baseFunctions(functions);
        BASE_FUNCTIONS = new ServerFunctionProvider(functions);
        BaseFunctions.declareCurveStyles(BASE_CONSTANTS);
        BaseFunctions.declareColors(BASE_CONSTANTS);
        BaseFunctions.commonConstants(BASE_CONSTANTS);
        BaseFunctions.addChartTypeConstant(BASE_CONSTANTS);
    }

    /** The functions of the language: the interpreter's built-in ones. */
    public IFunctionProvider getFunctionProvider() {
        return BASE_FUNCTIONS;
    }

    /** The constants of the language: curves, colours, average types, painting strategies, chart types. */
    public IConstantProvider getConstantProvider() {
        return new IConstantProvider() {
            @Override
            public Map<String, ConstantRecord> getConstantsByFamily(String family) {
                return BASE_CONSTANTS.getConstantsByFamily(family);
            }
        };
    }

    /** Whether the editor's wizard may offer the study; every study that the language can compile. */
    public boolean allowStudyInWizard(String studyName) {
        return true;
    }

    /** Makes the instances of scripts compiled in this language. */
    public abstract ThinkScriptInstanceFactory getFactory();
}
