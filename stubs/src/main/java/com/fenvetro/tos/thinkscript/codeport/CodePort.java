// Stand-in for the code port of the thinkScript engine, which updates scripts written for older versions.
package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.ClassCompiler;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;

import java.util.Collections;
import java.util.Map;

/**
 * Compiles a script, porting it first when it uses studies or inputs that have changed; with the configuration of
 * {@link CodePortConfig} nothing needs porting.
 */
public final class CodePort {
    private CodePort() {
    }

    /** Study name to the inputs removed from it. */
    public static Map<String, FunctionParameter[]> getDeletedParams() {
        return Collections.emptyMap();
    }

    /** Study name to (old input name to new input name). */
    public static Map<String, Map<String, String>> getRenamedParams() {
        return CodePortConfig.getInstance().getRenamedParams();
    }

    /** Compiles the script with the compiler (the ported text, when porting was needed). */
    public static GenerationResult codePortIfNeeded(ScriptDefinition definition, ClassCompiler compiler,
                                                    LanguageStrategy language, ScriptCollection collection) {
        return compiler.generateScriptClass(definition, language, collection);
    }
}
