// Stand-in for the cache of the predefined scripts' sources of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;

/**
 * Answers whether a name is of a predefined script.
 */
public final class PredefinedSourcesCache {
    private PredefinedSourcesCache() {
    }

    public static boolean hasPreDefinedStudy(String name) {
        return PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION.getRealName(name) != null;
    }
}
