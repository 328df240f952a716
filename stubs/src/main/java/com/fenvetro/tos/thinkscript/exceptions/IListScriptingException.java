// Stand-in for the list of compile errors of the thinkScript engine.
package com.fenvetro.tos.thinkscript.exceptions;

import java.util.List;

/**
 * The errors of a script in the order they were found.
 */
public interface IListScriptingException {
    List<ScriptingException> values();

    boolean isEmpty();

    int size();

    ScriptingException get(int index);
}
