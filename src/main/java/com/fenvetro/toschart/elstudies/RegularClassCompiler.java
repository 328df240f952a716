/*
 * Compiles script definitions into generated classes by delegating to
 * CompileUtils.generateClassNoCaching, so each call generates the class again instead of reusing a
 * cached result.
 */
package com.fenvetro.toschart.elstudies;

import com.fenvetro.tos.thinkscript.ClassCompiler;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;

import org.jetbrains.annotations.NotNull;

public enum RegularClassCompiler implements ClassCompiler {
    /**
     * The only instance of this ClassCompiler, usable anywhere one is required.
     */
    INSTANCE;

    @Override
    @NotNull
    public GenerationResult generateScriptClass(ScriptDefinition essence, LanguageStrategy langStrategy,
                                                ScriptCollection collection) {
        return CompileUtils.generateClassNoCaching(essence, langStrategy, collection);
    }
}
