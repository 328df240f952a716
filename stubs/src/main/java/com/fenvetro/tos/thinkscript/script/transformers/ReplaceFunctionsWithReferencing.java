// Stand-in for the thinkScript engine's check of calls that reference scripts.
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

/**
 * Tells calls of scripts (studies) from calls of functions.
 */
public final class ReplaceFunctionsWithReferencing {
    private ReplaceFunctionsWithReferencing() {
    }

    /** Whether the call is of a script: written with <code>reference</code>, or a name of the collection that is no function. */
    public static boolean isReference(Token name, boolean withReference, LanguageStrategy languageStrategy,
                                      ScriptCollection collection, ThinkScriptTransformer transformer) {
        return withReference || collection.getRealName(name.image) != null
            && !languageStrategy.getFunctionProvider().contains(name.image);
    }
}
