package com.fenvetro.toschart.util;

/**
 * Escapes text for use inside HTML.
 */
public class StringEscapeUtils {

    private StringEscapeUtils() {
    }

    /**
     * Replaces the five HTML-special characters with their entities; a null text gives null.
     */
    public static String escapeHTML(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
