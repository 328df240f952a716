// Stand-in for the run-time error of the thinkScript engine.
package com.fenvetro.tos.thinkscript.exceptions;

/**
 * A script's error found while it is calculated (a bad argument of a function, a value out of range).
 */
public class ThinkScriptArgumentException extends RuntimeException {
    /** The message of a length argument that is not positive. */
    public static final String NOT_POSITIVE_LENGTH_MSG = "Length must be positive";

    public ThinkScriptArgumentException(String message) {
        super(message);
    }
}
