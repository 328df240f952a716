/*
 * Shows one page of search results as read-only HTML and turns link clicks back into instruments.
 * setSearchResult stores the query and a copy of the list and renders page 1 via
 * SearchResultsHtmlBuilder; updateText re-renders any page from the same stored data. Each link
 * target is the instrument's index in the whole list, which onClick parses and looks up before
 * calling the callback. Style rules set body colours, spacing around each symbol heading, and the
 * colour of matched query words.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.toschart.LinkHighlighter;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLaf;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.widgets.popup.WebUtils;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NonNls;

class SearchResultPane extends JTextPane {
    @NonNls
    private static final String BODY_CSS = "body {background-color: %s; color: %s; margin-top: %dpx;}";
    @NonNls
    private static final String HIGHLIGHT_CSS = "strong {font-weight: bold; color: %s}";

    @NonNls
    private static final String H2_CSS = "h2 {font-weight: bold; color: %s; margin-top: %dpx; margin-bottom:%dpx;}";
    private static final String EMPTY_STRING = "";

    /**
     * Font-relative gaps above and below each instrument's H2 symbol heading, converted to pixels.
     * The bottom gap also serves as the body's top margin.
     */
    public static final float INSTRUMENT_TOP_GAP = 0.8f;
    public static final float INSTRUMENT_BOTTOM_GAP = 0.3f;

    /**
     * Null until the first setSearchResult; updateText needs it set, since the builder calls trim
     * on it. clearSearchResults keeps the old query, and with the empty list a later page renders
     * as an empty html document.
     */
    private String query;
    private List<FredInstrument> instruments = Collections.emptyList();

    public SearchResultPane(FredPanelLafOwner lafOwner, Consumer<FredInstrument> callback) {
        HyperlinkListener linkClickListener = WebUtils.createLinkClickHandler(clickedLink -> onClick(callback,
                clickedLink));
        init(lafOwner, linkClickListener);
    }

    private void init(FredPanelLafOwner lafOwner, HyperlinkListener clickListener) {
        setFocusable(false);
        setEditable(false);
        setBorder(BorderFactory.createEmptyBorder());
        setContentType("text/html");
        addHyperlinkListener(clickListener);

        FredPanelLaf fredLaf = lafOwner.getFredLaf();
        applyStyles(lafOwner);

        LinkHighlighter.HighlightingSettings highlightingSettings = new LinkHighlighter.HighlightingSettings(
                fredLaf.getTextColor(), fredLaf.getHoverTextColor(), false);
        LinkHighlighter.addLinkHighlighting(this, highlightingSettings);

        Font font = lafOwner.getFontLookAndFeel().getFont();
        setFont(font);
    }

    private void applyStyles(FredPanelLafOwner lafOwner) {
        StyleSheet css = new StyleSheet();
        css.addRule(createBodyCss(lafOwner));
        css.addRule(createInstrumentCss(lafOwner));
        css.addRule(createHighlightCss(lafOwner));
        WebUtils.applyStyles(this, css);
    }

    private static String createInstrumentCss(FredPanelLafOwner lafOwner) {
        FontSizeConverter converter = lafOwner.getFontSizeConverter();
        // Locale.US keeps the %d pixel values in ASCII digits whatever the default locale, so the
        // CSS reads as plain numbers.
        return String.format(Locale.US, H2_CSS,
                WebUtils.colorToHexString(lafOwner.getFredLaf().getHighlightTextColor()),
                converter.convertFontSizeToPixels(INSTRUMENT_TOP_GAP),
                converter.convertFontSizeToPixels(INSTRUMENT_BOTTOM_GAP)
        );
    }

    private static String createHighlightCss(FredPanelLafOwner lafOwner) {
        String highlightColor = WebUtils.colorToHexString(lafOwner.getFredLaf().getHighlightTextColor());
        return String.format(HIGHLIGHT_CSS, highlightColor);
    }

    private static String createBodyCss(FredPanelLafOwner lafOwner) {
        FredPanelLaf fredLaf = lafOwner.getFredLaf();

        String backgroundColor = WebUtils.colorToHexString(fredLaf.getMainBackgroundColor());

        String textColor = WebUtils.colorToHexString(fredLaf.getTextColor());

        // Locale.US keeps the %d top margin in ASCII digits whatever the default locale, as in
        // createInstrumentCss.
        return String.format(Locale.US, BODY_CSS, backgroundColor, textColor,
                lafOwner.getFontSizeConverter().convertFontSizeToPixels(INSTRUMENT_BOTTOM_GAP));
    }

    void setSearchResult(String query, List<FredInstrument> instruments) {
        this.query = query;
        // Copied, so later changes to the caller's list cannot shift the indices that rendered
        // links point at.
        this.instruments = new ArrayList<>(instruments);
        updateText(1);
    }

    void clearSearchResults() {
        instruments = Collections.emptyList();
        setText(EMPTY_STRING);
    }

    public void updateText(int pageNumber) {
        setText(SearchResultsHtmlBuilder.buildHtml(query, instruments, pageNumber));
        setCaretPosition(0);
    }

    private void onClick(Consumer<FredInstrument> callback, String clickedLink) {
        // A non-numeric link throws NumberFormatException. An index at or past the list size, such
        // as a link left over after clearSearchResults emptied the list, throws
        // IllegalStateException and the callback is not called.
        int instrumentIndex = Integer.parseInt(clickedLink);
        if (instruments.size() > instrumentIndex) {
            callback.accept(instruments.get(instrumentIndex));
        } else {
            throw new IllegalStateException("There is no instrument with index " + instrumentIndex);
        }
    }
}
