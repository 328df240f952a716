// Stand-in for a collection of named scripts of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import org.jetbrains.annotations.Nullable;

/**
 * Scripts by name, for the references of one script to another.
 */
public interface ScriptCollection {
    /** The name of the script as written in the collection, for a name in any case, or null. */
    @Nullable
    String getRealName(String anyCaseName);

    /** The body of the script of that name in any case, or null. */
    @Nullable
    String getBody(String anyCaseName);
}
