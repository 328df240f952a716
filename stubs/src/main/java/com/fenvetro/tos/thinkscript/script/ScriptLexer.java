// Stand-in for the tokenizer of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.javacc.TokenMgrError;
import com.fenvetro.tos.thinkscript.script.javacc.TosScriptConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Splits a script into tokens. Comments (<code># ...</code> to the end of the line) become the special token of the
 * token after them. The list ends with an EOF token.
 */
public final class ScriptLexer implements TosScriptConstants {
    private static final Map<String, Integer> KEYWORDS = new HashMap<>();
    private static final String[] OPERATORS = {
        "==", "!=", "<>", "<=", ">=", "&&", "||", "<", ">", "=", "+", "-", "*", "/", "%", "(", ")", "[", "]", "{", "}",
        ",", ";", ".", ":", "!", "^",
    };

    static {
        for (int kind = DEF; kind < tokenImage.length; kind++) {
            String image = tokenImage[kind];
            KEYWORDS.put(image.substring(1, image.length() - 1), kind);
        }
    }

    private final String text;
    private int pos;
    private int line = 1;
    private int column = 1;

    private ScriptLexer(String text) {
        this.text = text;
    }

    /**
     * The tokens of the text, linked by {@link Token#next}.
     * @throws TokenMgrError at a character that starts no token or at an unclosed string
     */
    public static List<Token> tokenize(String text) {
        return new ScriptLexer(text == null ? "" : text).run();
    }

    private List<Token> run() {
        List<Token> tokens = new ArrayList<>();
        Token special = null;
        while (true) {
            skipSpaces();
            if (pos >= text.length()) {
                Token eof = token(EOF, "", line, column);
                eof.specialToken = special;
                add(tokens, eof);
                return tokens;
            }
            int startLine = line;
            int startColumn = column;
            char c = text.charAt(pos);
            Token t;
            if (c == '#') {
                int end = text.indexOf('\n', pos);
                t = token(COMMENT, take(end < 0 ? text.length() - pos : end - pos), startLine, startColumn);
                t.specialToken = special;
                special = t;
                continue;
            } else if (Character.isDigit(c) || c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1))) {
                int end = pos;
                while (end < text.length() && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.'))
                    end++;
                if (end < text.length() && (text.charAt(end) == 'e' || text.charAt(end) == 'E')) {
                    int e = end + 1;
                    if (e < text.length() && (text.charAt(e) == '+' || text.charAt(e) == '-'))
                        e++;
                    if (e < text.length() && Character.isDigit(text.charAt(e))) {
                        end = e;
                        while (end < text.length() && Character.isDigit(text.charAt(end)))
                            end++;
                    }
                }
                t = token(NUMBER, take(end - pos), startLine, startColumn);
            } else if (Character.isLetter(c) || c == '_' || c == '$') {
                int end = pos;
                while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_' || text.charAt(end) == '$'))
                    end++;
                String image = take(end - pos);
                Integer kind = KEYWORDS.get(image.toLowerCase(Locale.ROOT));
                t = token(kind == null ? IDENTIFIER : kind, image, startLine, startColumn);
            } else if (c == '"') {
                int end = text.indexOf('"', pos + 1);
                if (end < 0 || text.substring(pos, end).indexOf('\n') >= 0)
                    throw new TokenMgrError("Unclosed string at " + startLine + ":" + startColumn);
                t = token(STRING, take(end + 1 - pos), startLine, startColumn);
            } else {
                String op = null;
                for (String o : OPERATORS) {
                    if (text.startsWith(o, pos)) {
                        op = o;
                        break;
                    }
                }
                if (op == null)
                    throw new TokenMgrError("Unexpected character '" + c + "' at " + startLine + ":" + startColumn);
                t = token(OPERATOR, take(op.length()), startLine, startColumn);
            }
            t.specialToken = special;
            special = null;
            add(tokens, t);
        }
    }

    private static void add(List<Token> tokens, Token t) {
        if (!tokens.isEmpty())
            tokens.get(tokens.size() - 1).next = t;
        tokens.add(t);
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            advance();
    }

    private String take(int length) {
        String s = text.substring(pos, pos + length);
        for (int i = 0; i < length; i++)
            advance();
        return s;
    }

    private void advance() {
        if (text.charAt(pos++) == '\n') {
            line++;
            column = 1;
        } else {
            column++;
        }
    }

    private Token token(int kind, String image, int startLine, int startColumn) {
        Token t = new Token(kind, image);
        t.beginLine = startLine;
        t.beginColumn = startColumn;
        t.endLine = line;
        t.endColumn = Math.max(1, column - 1);
        return t;
    }
}
