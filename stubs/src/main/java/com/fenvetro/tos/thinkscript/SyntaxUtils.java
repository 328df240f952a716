// Stand-in for the text helpers of the thinkScript editor.
package com.fenvetro.tos.thinkscript;

/**
 * Looks at the text around the caret.
 */
public final class SyntaxUtils {
    private SyntaxUtils() {
    }

    /** Whether the character ends a word (not a letter, digit, underscore or $). */
    public static boolean isDelimiterChar(char c) {
        return !Character.isLetterOrDigit(c) && c != '_' && c != '$';
    }

    /**
     * The name being typed before the position, with the dots and calls that lead to it and without the contents of
     * their parentheses, e.g. <code>plot x = Average(close, 3).Hig</code> gives <code>Average().Hig</code> and
     * <code>Average(clo</code> gives <code>clo</code>.
     */
    public static String getLeftWithoutParenContents(String text, int position) {
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        for (int i = Math.min(position, text.length()) - 1; i >= 0; i--) {
            char c = text.charAt(i);
            if (c == ')') {
                if (depth == 0)
                    sb.append(c);
                depth++;
            } else if (c == '(' && depth > 0) {
                depth--;
                if (depth == 0)
                    sb.append(c);
            } else if (depth == 0) {
                if (isDelimiterChar(c) && c != '.')
                    break;
                sb.append(c);
            }
        }
        return sb.reverse().toString();
    }

    /** Whether the word at the position is followed by <code>(</code>: a call. */
    public static boolean isMaybeFunction(String text, int position) {
        int i = wordEnd(text, position);
        while (i < text.length() && Character.isWhitespace(text.charAt(i)))
            i++;
        return i < text.length() && text.charAt(i) == '(';
    }

    /** Whether the word at the position is a choice in <code>{...}</code> of an enum input. */
    public static boolean isEnumInMultiValueSentence(String text, int position) {
        int open = text.lastIndexOf('{', Math.max(0, Math.min(position, text.length()) - 1));
        if (open < 0 || text.lastIndexOf('}', Math.max(0, position - 1)) > open || text.lastIndexOf(';', Math.max(0, position - 1)) > open)
            return false;
        String before = text.substring(0, open).trim();
        return before.endsWith("=");
    }

    /** Whether the word at the position is the choice of a <code>case X:</code>. */
    public static boolean isEnumInCaseSentence(String text, int position) {
        int start = wordStart(text, position);
        String before = text.substring(0, start).trim();
        return before.toLowerCase(java.util.Locale.ROOT).endsWith("case");
    }

    /** Whether the word at the position is the choice after a dot of an enum input (<code>mode.A</code>). */
    public static boolean isWordFromMultiValue(String text, int position) {
        int start = wordStart(text, position);
        return start > 0 && text.charAt(start - 1) == '.' && isEnumInMultiValueSentence(text, start);
    }

    private static int wordStart(String text, int position) {
        int i = Math.min(position, text.length());
        while (i > 0 && !isDelimiterChar(text.charAt(i - 1)))
            i--;
        return i;
    }

    private static int wordEnd(String text, int position) {
        int i = Math.max(0, Math.min(position, text.length()));
        while (i < text.length() && !isDelimiterChar(text.charAt(i)))
            i++;
        return i;
    }
}
