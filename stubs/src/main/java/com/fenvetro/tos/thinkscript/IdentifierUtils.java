// Stand-in for the identifier helpers of the thinkScript engine.
package com.fenvetro.tos.thinkscript;

/**
 * Helpers for names and texts of scripts.
 */
public final class IdentifierUtils {
    private IdentifierUtils() {
    }

    /** The text without its surrounding double quotes; a text that is not quoted is returned as is. */
    public static String removeQuotes(String value) {
        if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
            return value.substring(1, value.length() - 1);
        return value;
    }

    /** Whether the character quotes a text. */
    public static boolean isQuote(char c) {
        return c == '"';
    }

    /** Spaces become underscores: <code>fast length</code> gives <code>fast_length</code>. */
    public static String convertSpacesToUnderscore(String name) {
        return name.trim().replace(' ', '_');
    }

    /** The bean form of a name with underscores: <code>fast_length</code> gives <code>fastLength</code>. */
    public static String convertUnderscoredNameToBeanName(String name) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : name.toCharArray()) {
            if (c == '_' || c == ' ') {
                upper = sb.length() > 0;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : sb.length() == 0 ? Character.toLowerCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }

    /** The name as the GUI shows it: underscores become spaces, <code>fast_length</code> gives <code>fast length</code>. */
    public static String convertInputNameToReadableName(String name) {
        return name == null ? null : name.replace('_', ' ');
    }

    /** Whether two input names are the same ignoring case, spaces and underscores. */
    public static boolean isSameName(String a, String b) {
        if (a == null || b == null)
            return a == b;
        return normalize(a).equals(normalize(b));
    }

    private static String normalize(String name) {
        return name.replace("_", "").replace(" ", "").toLowerCase(java.util.Locale.ROOT);
    }
}
