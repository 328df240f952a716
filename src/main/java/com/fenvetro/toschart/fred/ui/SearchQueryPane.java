/*
 * Shows the heading above the results as a read-only, non-focusable HTML pane. updateText puts a
 * localized label and the escaped query into one of two templates; both bold the query, and only
 * the one used when there are results ends with a colon. The font is 1.5 times the look-and-feel
 * font, and the colours come from a body style rule.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLaf;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.widgets.popup.WebUtils;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NonNls;

class SearchQueryPane extends JTextPane {
    @NonNls
    private static final String BODY_CSS = "body {background-color: %s; color: %s}";
    @NonNls
    private static final String HIGHLIGHT_CSS = "strong {font-weight: bold;}";

    public SearchQueryPane(FredPanelLafOwner lafOwner) {
        setFocusable(false);
        setEditable(false);
        setBorder(BorderFactory.createEmptyBorder());
        Font font = lafOwner.getFontLookAndFeel().getFont();
        // Rounded to a whole size: 12 becomes 18, and 13 gives 19.5, which rounds to 20.
        int fontSize = Math.round(font.getSize() * 1.5f);
        setFont(new Font(font.getName(), font.getStyle(), fontSize));
        setContentType("text/html"); // NOI18N
        applyStyles(lafOwner);
    }

    public void updateText(String query, boolean hasResults) {
        // With the default labels, query gdp with results renders "Search results for
        // <strong>gdp</strong>:". Without results it renders "No series match
        // <strong>gdp</strong>", with no colon.
        String template = hasResults ? HTML_TEMPLATE : NO_RESULTS_HTML_TEMPLATE;
        String label = hasResults ? SEARCH_RESULTS_LABEL : NO_RESULTS_LABEL;
        // Escaping makes characters such as < or & in the query show as text instead of being
        // parsed as markup.
        String html = String.format(template, label, escapeHtml(query));
        setText(html);
    }

    private static final String SEARCH_RESULTS_LABEL = LocalizerHook.getString_u("toschart.fred.ui.SearchQueryPane.SearchResultsLabel",
            "Search results for");
    private static final String NO_RESULTS_LABEL = LocalizerHook.getString_u("toschart.fred.ui.SearchQueryPane.NoResultsLabel",
            "No series match");

    @NonNls
    private static final String HTML_TEMPLATE = "<html>%s <strong>%s</strong>:</html>";
    @NonNls
    private static final String NO_RESULTS_HTML_TEMPLATE = "<html>%s <strong>%s</strong></html>";

    private void applyStyles(FredPanelLafOwner lafOwner) {
        StyleSheet css = new StyleSheet();
        css.addRule(createBodyCss(lafOwner));
        css.addRule(HIGHLIGHT_CSS);
        WebUtils.applyStyles(this, css);
    }

    private static String createBodyCss(FredPanelLafOwner lafOwner) {
        FredPanelLaf fredLaf = lafOwner.getFredLaf();

        String backgroundColor = WebUtils.colorToHexString(fredLaf.getMainBackgroundColor());

        String textColor = WebUtils.colorToHexString(fredLaf.getQueryTextColor());

        return String.format(BODY_CSS, backgroundColor, textColor);
    }

    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * Replaces the five HTML-special characters with entities, so a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;; a null text throws NullPointerException at text.length().
     */
    private static String escapeHtml(String text) {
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
