// Stand-in for the compile helpers of the thinkScript engine's scanner and editor.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.runtime.ServerLanguageStrategy;
import com.fenvetro.tos.thinkscript.script.ScriptCache;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;

/**
 * Compiles scripts for the scanner (studies used in conditions) and ports old formulas.
 */
public final class ThinkScriptCompilingHelper {
    /** The language of scripts used in scan and alert conditions. */
    public static final LanguageStrategy SCANNER_STRATEGY = new ServerLanguageStrategy();

    private ThinkScriptCompilingHelper() {
    }

    /** The compiled script (cached). */
    public static GenerationResult getClass(String name, String body, LanguageStrategy language,
                                            ScriptCollection collection) {
        return ScriptCache.generate(new ScriptDefinition(name, body), language, collection);
    }

    /** The formula updated for the current language; with nothing to port, the formula itself. */
    public static String formulaPort(String formula, ScriptCollection collection, LanguageStrategy language) {
        return formula;
    }
}
