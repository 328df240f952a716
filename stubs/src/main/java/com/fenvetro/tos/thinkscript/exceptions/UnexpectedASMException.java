// Stand-in for an unexpected failure of the thinkScript engine's compiler.
package com.fenvetro.tos.thinkscript.exceptions;

/**
 * An error of the compiler itself, with the text it failed on.
 */
public class UnexpectedASMException extends RuntimeException {
    public UnexpectedASMException(Throwable cause, String text) {
        super("Unexpected error compiling script:\n" + text, cause);
    }
}
