// Stand-in for the conversion of token positions to text offsets of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the line and column of a token (from 1) to offsets in the text.
 */
public class LinesHelper {
    private final List<Integer> lineStarts = new ArrayList<>();
    private final int length;

    public LinesHelper(String text) {
        lineStarts.add(0);
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n')
                lineStarts.add(i + 1);
        }
        length = text.length();
    }

    /** The offset of the token's first character, or -1 for no token. */
    public int getBeginIndex(Token token) {
        return token == null ? -1 : offset(token.beginLine, token.beginColumn);
    }

    /** The offset after the token's last character, or -1 for no token. */
    public int getEndIndex(Token token) {
        return token == null ? -1 : offset(token.endLine, token.endColumn) + 1;
    }

    private int offset(int line, int column) {
        int l = Math.max(1, Math.min(line, lineStarts.size()));
        return Math.min(length, lineStarts.get(l - 1) + Math.max(column, 1) - 1);
    }
}
