// Stand-in for the error of an unknown symbol in the thinkScript engine.
package com.fenvetro.tos.thinkscript.exceptions;

/**
 * A symbol a script names is not valid.
 */
public class InvalidSymbolException extends Exception {
    public InvalidSymbolException(String message) {
        super(message);
    }
}
