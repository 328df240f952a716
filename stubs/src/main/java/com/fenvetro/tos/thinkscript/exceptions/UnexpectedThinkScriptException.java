// Stand-in for an unexpected failure while a thinkScript script runs.
package com.fenvetro.tos.thinkscript.exceptions;

/**
 * An error of a running script that is not the script's own (its cause tells what happened).
 */
public class UnexpectedThinkScriptException extends RuntimeException {
    public UnexpectedThinkScriptException(String message, Throwable cause) {
        super(message, cause);
    }
}
