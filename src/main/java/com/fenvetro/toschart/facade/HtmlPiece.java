/*
 * Holds a non-empty HTML fragment without an outer html element; the private constructor rejects
 * null and empty text, so that rule holds for every instance. The factories return null instead of
 * building an empty piece. html strips one outer tag pair, and rawText escapes plain text.
 * joinWithBrTag joins pieces with br tags, and fullFold wraps the joined result as a full HTML
 * string.
 */
package com.fenvetro.toschart.facade;

import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.util.StringEscapeUtils;

import java.util.List;
import java.util.Objects;

public final class HtmlPiece {
    private final String text;

    private HtmlPiece(String text) {
        Objects.requireNonNull(text);
        if (text.isEmpty()) {
            throw new IllegalArgumentException("Empty string is not valid argument for HtmlPiece");
        }
        this.text = text;
    }

    public static HtmlPiece html(String html) {
        if (html == null) {
            return null;
        }
        // Only an exact lowercase prefix and suffix are stripped, once each; "<html></html>"
        // becomes empty and yields null, while "<HTML>x" is kept as is.
        if (html.startsWith("<html>")) {
            html = html.substring("<html>".length());
        }
        if (html.endsWith("</html>")) {
            html = html.substring(0, html.length() - "</html>".length());
        }
        if (html.isEmpty()) {
            return null;
        }
        return new HtmlPiece(html);
    }

    public static HtmlPiece rawText(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }

        // Escaping makes characters such as < show as text instead of being read as markup.
        return new HtmlPiece(StringEscapeUtils.escapeHTML(text));
    }

    // joins pieces with <br/> and wraps the result into html
    public static String fullFold(List<HtmlPiece> pieces) {
        HtmlPiece htmlPiece = HtmlPiece.joinWithBrTag(pieces);
        if (htmlPiece == null) {
            return null;
        }
        // A null from joinWithBrTag passes straight through, so callers of fullFold must handle
        // null.
        return HtmlUtils.wrapHtml(htmlPiece.text);
    }

    // items joined with <br/>, null items skipped
    public static HtmlPiece joinWithBrTag(List<HtmlPiece> pieces) {
        StringBuilder result = new StringBuilder();
        // A null list throws NullPointerException here; null elements are skipped.
        for (HtmlPiece piece : pieces) {
            if (piece == null)
                continue;

            result.append(piece.text).append("<br/>");
        }
        int length = result.length();
        // Either the list was empty or every element was null, and null is returned instead of an
        // empty piece.
        if (length == 0)
            return null;
        // Removes the separator added after the last piece; for pieces "a" and "b" the builder
        // holds "a<br/>b<br/>" and becomes "a<br/>b".
        result.delete(length - "<br/>".length(), length);
        return new HtmlPiece(result.toString());
    }
}
