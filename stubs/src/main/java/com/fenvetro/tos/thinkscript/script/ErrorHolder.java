// Stand-in for the error sink of the thinkScript engine's parser.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;

/**
 * Receives the errors found while resolving a name; {@link #VOID} drops them.
 */
public interface ErrorHolder {
    ErrorHolder VOID = e -> {
    };

    void addError(ScriptingException e);
}
