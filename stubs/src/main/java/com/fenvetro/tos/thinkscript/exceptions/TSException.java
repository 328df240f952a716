// Stand-in for the checked error of the thinkScript engine's API.
package com.fenvetro.tos.thinkscript.exceptions;

/**
 * A script could not be compiled or instantiated.
 */
public class TSException extends Exception {
    public TSException(String message) {
        super(message);
    }
}
