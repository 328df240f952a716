// Stand-in for the interruption of a calculation by the thinkScript engine.
package com.fenvetro.tos.thinkscript.exceptions;

/**
 * Thrown when the calculation of a script was interrupted.
 */
public class ThinkScriptInterruptionException extends RuntimeException {
    public ThinkScriptInterruptionException(String message) {
        super(message);
    }
}
