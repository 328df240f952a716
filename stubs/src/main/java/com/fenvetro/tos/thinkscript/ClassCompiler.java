// Stand-in for the compiler interface of the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.script.ScriptCollection;

import org.jetbrains.annotations.NotNull;

/**
 * Compiles a script in a language.
 */
public interface ClassCompiler {
    @NotNull
    GenerationResult generateScriptClass(ScriptDefinition definition, LanguageStrategy language,
                                         ScriptCollection collection);
}
