// Stand-in for the parser of alert and order conditions of the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.script.ScriptLexer;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.javacc.TokenMgrError;
import com.fenvetro.tos.thinkscript.script.javacc.TosScriptConstants;

import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Parses <code>[reference] Study(a, b, name = c)[.plot]</code>.
 */
public final class ExpressionParser {
    private ExpressionParser() {
    }

    /** The parsed condition, or null when the text is not of that form. */
    @Nullable
    public static AlertExpression parse(String text) {
        List<Token> tokens;
        try {
            tokens = ScriptLexer.tokenize(text);
        } catch (TokenMgrError e) {
            return null;
        }
        AlertExpression result = new AlertExpression();
        int i = 0;
        if (tokens.get(i).kind == TosScriptConstants.REFERENCE) {
            result.withReferencing = true;
            i++;
        }
        if (tokens.get(i).kind != TosScriptConstants.IDENTIFIER)
            return null;
        result.study = tokens.get(i++).image;
        if (is(tokens.get(i), "(")) {
            i++;
            int depth = 0;
            StringBuilder value = new StringBuilder();
            String name = null;
            while (i < tokens.size() && tokens.get(i).kind != TosScriptConstants.EOF) {
                Token t = tokens.get(i++);
                if (depth == 0 && (is(t, ",") || is(t, ")"))) {
                    if (value.length() > 0 || name != null) {
                        if (name == null)
                            result.unnamedParameters.add(value.toString());
                        else
                            result.parameters.put(name, value.toString());
                    }
                    value.setLength(0);
                    name = null;
                    if (is(t, ")"))
                        break;
                    continue;
                }
                if (depth == 0 && value.length() == 0 && name == null && t.kind == TosScriptConstants.IDENTIFIER
                    && is(tokens.get(i), "=")) {
                    name = t.image;
                    i++;
                    continue;
                }
                if (is(t, "(") || is(t, "["))
                    depth++;
                else if (is(t, ")") || is(t, "]"))
                    depth--;
                if (value.length() > 0)
                    value.append(' ');
                value.append(t.image);
            }
        }
        if (is(tokens.get(i), ".") && tokens.get(i + 1).kind == TosScriptConstants.IDENTIFIER) {
            result.plot = tokens.get(i + 1).image;
            i += 2;
        }
        return tokens.get(i).kind == TosScriptConstants.EOF ? result : null;
    }

    private static boolean is(Token t, String op) {
        return t.kind == TosScriptConstants.OPERATOR && t.image.equals(op);
    }
}
