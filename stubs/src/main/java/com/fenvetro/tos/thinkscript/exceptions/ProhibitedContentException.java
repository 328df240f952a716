// Stand-in for a compile error of the thinkScript engine.
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

/**
 * A script text holding what scripts may not hold (e.g. editor annotations).
 */
public class ProhibitedContentException extends ScriptingException {
    public ProhibitedContentException(String message) {
        super(message, null);
    }

    public ProhibitedContentException(String message, Token token) {
        super(message, token);
    }
}
