// Stand-in for a compile error of the thinkScript engine.
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

/**
 * A script too long to compile.
 */
public class ScriptIsTooLongException extends ScriptingException {
    public ScriptIsTooLongException(String message) {
        super(message, null);
    }

    public ScriptIsTooLongException(String message, Token token) {
        super(message, token);
    }
}
