// Stand-in for the lexical error of the thinkScript engine's generated parser.
package com.fenvetro.tos.thinkscript.script.javacc;

/**
 * Thrown when the text holds a character that starts no token.
 */
public class TokenMgrError extends Error {
    public TokenMgrError(String message) {
        super(message);
    }
}
