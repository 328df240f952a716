// Stand-in for the error reporting of a running script in the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

/**
 * Where the errors of a running script go.
 */
public interface ScriptErrorsApi {
    /** Records an error message of the script. */
    void addError(String message);

    /** Records a run-time error found at the bar <code>from</code>. */
    void handleRuntimeError(int from, ThinkScriptArgumentException e);
}
