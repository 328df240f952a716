// Stand-in for a compile error of the thinkScript engine.
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

/**
 * A strategy that places no orders.
 */
public class AddOrderExpectedException extends ScriptingException {
    public AddOrderExpectedException(String message) {
        super(message, null);
    }

    public AddOrderExpectedException(String message, Token token) {
        super(message, token);
    }
}
