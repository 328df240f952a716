package com.fenvetro.tos.thinkscript.gui.editor.coloring;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

/**
 * Token listener which visits each token and allows ot assign color type token.
 */
public interface TokenListener {

    /**
     * Notify listener about token.
     * @param tokenType type of token
     * @param token token
     */
    void onToken(BasicColoring.TokenType tokenType, Token token);
}
