// Stand-in for a token that is not in the text, of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.javacc.TosScriptConstants;

/**
 * A token made for a name, e.g. to look a function up; it has no place in a text.
 */
public class VirtualToken extends Token {
    public VirtualToken(String image) {
        super(TosScriptConstants.IDENTIFIER, image);
    }

    /** Whether errors at the token should not name it: made-up tokens have no place to show. */
    public static boolean isHiddenInErrorMessage(Token token) {
        return token instanceof VirtualToken;
    }
}
