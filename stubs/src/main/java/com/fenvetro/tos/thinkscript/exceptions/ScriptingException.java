// Stand-in for the compile error of the thinkScript engine.
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * An error found while parsing or compiling a script, at the token where it was found (line and column from 1).
 */
public class ScriptingException extends Exception {
    @Nullable
    private final Token token;

    public ScriptingException(String message, @Nullable Token token) {
        super(message);
        this.token = token;
    }

    /** The tokens to highlight in the editor. */
    @NotNull
    public List<Token> getHighlighedTokens() {
        return token == null ? Collections.emptyList() : Collections.singletonList(token);
    }

    @Nullable
    public Token getToken() {
        return token;
    }

    /** The line of the error from 1, or 0 when not known. */
    public int getLine() {
        return token == null ? 0 : token.beginLine;
    }

    /** The column of the error from 1, or 0 when not known. */
    public int getColumn() {
        return token == null ? 0 : token.beginColumn;
    }

    /** The message with the position, where known: the editor adds the position to the message itself. */
    @Override
    public String toString() {
        return token == null ? getMessage() : getMessage() + " at " + token.beginLine + ":" + token.beginColumn;
    }
}
