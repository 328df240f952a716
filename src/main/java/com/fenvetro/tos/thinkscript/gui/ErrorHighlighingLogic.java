/*
 * Turns a list of scripting errors into editor highlights and error callbacks. Only the first 20
 * errors are handled. For each one, every token whose document range still holds matching text is
 * styled, and then the message is passed to onError, anchored on the error's first token.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.List;

import javax.swing.text.BadLocationException;

public class ErrorHighlighingLogic {

    private static final int MAX_DISPLAYED_ERRORS = 20;

    private ErrorHighlighingLogic() {}

    public static void processErrors(IListScriptingException errors,
                                     ScriptTextPane.ErrorHighligher highligher) {
        List<ScriptingException> list = errors.values();
        // Caps the work; with 35 errors, only the first 20 are styled and reported.
        if (list.size() > MAX_DISPLAYED_ERRORS) {
            list = list.subList(0, MAX_DISPLAYED_ERRORS);
        }
        for (ScriptingException error : list) {
            List<Token> forHighlighting = error.getHighlighedTokens();
            for (Token token : forHighlighting) {
                if (isTokenForRightPlace(token, highligher)) {
                    highligher.setErrorStyle(token);
                }
            }
            // An error with no tokens is still reported, with a null token; if the first token
            // fails the range check, the message is dropped.
            Token errorToken = forHighlighting.isEmpty() ? null : forHighlighting.get(0);
            if (errorToken == null || isTokenForRightPlace(errorToken, highligher)) {
                highligher.onError(error.getMessage(), errorToken, error);
            }
        }
    }

    private static boolean isTokenForRightPlace(Token token, ScriptTextPane.ErrorHighligher highligher) {

        int beginOffset = highligher.getLinesHelper().getBeginIndex(token);
        int endOffset = highligher.getLinesHelper().getEndIndex(token);

        // A negative begin offset means the lines helper could not place the token in the
        // document.
        if (beginOffset < 0) {
            return false;
        }
        String docText;
        try {
            docText = highligher.getText(beginOffset, endOffset - beginOffset);
        } catch (BadLocationException e) {
            return false;
        }
        // Passes when the document text in the token's range occurs within the token's image, so a
        // token whose range now holds other text is skipped.
        return token.image.contains(docText);
    }
}
