// Stand-in for the code formatter of the thinkScript editor.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.javacc.TokenMgrError;
import com.fenvetro.tos.thinkscript.script.javacc.TosScriptConstants;

import java.util.List;

/**
 * Formats a script: one statement per line, one space between tokens except before <code>, ; ) ] .</code> and
 * after <code>( [ .</code>; comments are kept on lines of their own. A text that does not tokenize is returned as is.
 */
public final class CodeFormatter {
    private CodeFormatter() {
    }

    public static String format(LanguageStrategy languageStrategy, String text, ScriptCollection collection) {
        List<Token> tokens;
        try {
            tokens = ScriptLexer.tokenize(text);
        } catch (TokenMgrError e) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        StringBuilder line = new StringBuilder();
        String previous = null;
        int depth = 0;
        int inlineBraces = 0;
        boolean inlineClosed = false;
        for (Token t : tokens) {
            for (Token c = firstComment(t); c != null; c = nextComment(t, c)) {
                flush(sb, line);
                sb.append(c.image.trim()).append('\n');
            }
            if (t.kind == TosScriptConstants.EOF)
                break;
            String image = t.image;
            String before = previous;
            if (image.equals("}") && inlineBraces == 1)
                inlineClosed = true;
            boolean glue = previous == null || image.equals(",") || image.equals(";") || image.equals(")")
                || image.equals("]") || image.equals(".") || image.equals("[") && !previous.equals("=")
                || previous.equals("(") || previous.equals("[") || previous.equals(".")
                || image.equals("(") && t.kind == TosScriptConstants.OPERATOR && isName(previous);
            if (!glue)
                line.append(' ');
            line.append(image);
            previous = image;
            if (image.equals("{") && "=".equals(before))
                inlineBraces++;
            else if (image.equals("}") && inlineBraces > 0)
                inlineBraces--;
            else if (image.equals("{"))
                depth++;
            else if (image.equals("}"))
                depth = Math.max(0, depth - 1);
            boolean brace = (image.equals("{") || image.equals("}")) && inlineBraces == 0 && !"=".equals(before)
                && !(image.equals("}") && inlineClosed);
            inlineClosed = false;
            if (image.equals(";") && inlineBraces == 0 || brace) {
                flush(sb, line);
                for (int i = 0; i < depth; i++)
                    line.append("    ");
                previous = null;
            }
        }
        flush(sb, line);
        return sb.toString().trim() + (text.endsWith("\n") ? "\n" : "");
    }

    private static boolean isName(String s) {
        return !s.isEmpty() && (Character.isLetterOrDigit(s.charAt(s.length() - 1)) || s.endsWith("_"));
    }

    /** The comments before a token are chained backwards from its special token; the first one. */
    private static Token firstComment(Token t) {
        Token c = t.specialToken;
        while (c != null && c.specialToken != null)
            c = c.specialToken;
        return c;
    }

    private static Token nextComment(Token t, Token c) {
        Token n = t.specialToken;
        if (n == c)
            return null;
        while (n.specialToken != c)
            n = n.specialToken;
        return n;
    }

    private static void flush(StringBuilder sb, StringBuilder line) {
        if (line.toString().trim().length() > 0)
            sb.append(line.toString().replaceAll("\\s+$", "")).append('\n');
        line.setLength(0);
    }
}
