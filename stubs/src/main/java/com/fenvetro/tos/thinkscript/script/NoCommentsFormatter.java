// Stand-in for the formatter of a part of a parse of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rebuilds the code of the events replayed onto it, without comments: the tokens in text order, a space where the
 * text had space between them.
 */
public class NoCommentsFormatter extends IContextImpl {
    private final LinesHelper linesHelper;
    private final Map<Token, Boolean> tokens = new IdentityHashMap<>();

    public NoCommentsFormatter(LinesHelper linesHelper, LanguageStrategy languageStrategy, ScriptCollection scriptCollection) {
        this.linesHelper = linesHelper;
    }

    /** Takes the tokens of a replayed record. */
    void take(ActionRecord record) {
        if (record.getAction() == IContext.Action.COMMENT)
            return;
        for (Object arg : record.getArgs()) {
            if (arg instanceof Token && !(arg instanceof VirtualToken))
                tokens.put((Token) arg, Boolean.TRUE);
            else if (arg instanceof Token[])
                for (Token t : (Token[]) arg)
                    tokens.put(t, Boolean.TRUE);
        }
    }

    private List<Token> sorted() {
        List<Token> list = new ArrayList<>(tokens.keySet());
        list.sort((a, b) -> Integer.compare(linesHelper.getBeginIndex(a), linesHelper.getBeginIndex(b)));
        return list;
    }

    /** The code of the taken tokens. */
    public String getFormattedCode() {
        StringBuilder sb = new StringBuilder();
        int previousEnd = -1;
        for (Token t : sorted()) {
            int begin = linesHelper.getBeginIndex(t);
            if (previousEnd >= 0 && begin > previousEnd)
                sb.append(' ');
            sb.append(t.image);
            previousEnd = linesHelper.getEndIndex(t);
        }
        return sb.toString();
    }

    /** The offset of the first taken token, or -1. */
    public int getBeginOffset() {
        List<Token> list = sorted();
        return list.isEmpty() ? -1 : linesHelper.getBeginIndex(list.get(0));
    }

    /** The offset after the last taken token, or -1. */
    public int getEndOffset() {
        int end = -1;
        for (Token t : tokens.keySet())
            end = Math.max(end, linesHelper.getEndIndex(t));
        return end;
    }

    @Override
    public String toString() {
        return getFormattedCode();
    }
}
