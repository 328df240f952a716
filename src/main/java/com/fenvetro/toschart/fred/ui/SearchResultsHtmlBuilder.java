/*
 * Renders one page of instruments as HTML. Each instrument gets an H2 link with its escaped
 * symbol, then a link with its escaped description; both point at the instrument's index in the
 * full list. In the description, matches of query words are wrapped in strong tags: they are found
 * case-insensitively by repeatedly taking the earliest match after the previous one.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.util.Pair;

import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

// Utility class to build HTML
@NonNls
class SearchResultsHtmlBuilder {
    private static final Pattern QUERY_SPLIT_PATTERN = Pattern.compile("\\s+");
    private static final int UNDEFINED = Integer.MAX_VALUE;

    private SearchResultsHtmlBuilder() {
        // util class
    }

    public static String buildHtml(String queryToHighlight, List<FredInstrument> instruments, int pageNumber) {
        // A blank query splits into a single empty word, which findIntervalToHighlight skips, so
        // nothing is highlighted.
        String[] queryWords = QUERY_SPLIT_PATTERN.split(queryToHighlight.trim().toLowerCase());
        StringBuilder builder = new StringBuilder("<html>");
        // Page p covers indices (p-1)*N to p*N-1, with N = INSTRUMENTS_PER_PAGE, cut off at the
        // list size. A page past the end renders "<html></html>", while page 0 starts at a
        // negative index and get throws.
        int skip = (pageNumber - 1) * PagesPanel.INSTRUMENTS_PER_PAGE;
        int limit = Math.min(instruments.size(), skip + PagesPanel.INSTRUMENTS_PER_PAGE);
        for (int i = skip; i < limit; i++) {
            FredInstrument instrument = instruments.get(i);
            builder.append("<H2>");
            appendLink(builder, escapeHtml(instrument.getSymbol()), i);
            builder.append("</H2>");
            appendLink(builder, buildDescriptionHtml(queryWords, instrument), i);
        }
        return builder.append("</html>").toString();
    }

    private static String buildDescriptionHtml(String[] queryWords, FredInstrument instrument) {
        String text = instrument.getDescription();
        String lowercaseText = text.toLowerCase();
        StringBuilder builder = new StringBuilder();
        int prevIntervalEnd = 0;
        // For words gross and domestic on "Real Gross Domestic Product", the intervals are [5,10)
        // then [11,19), giving "Real <strong>Gross</strong> <strong>Domestic</strong> Product".
        // The original case is kept because the substrings come from text. Every interval has
        // positive length, so prevIntervalEnd grows and the loop ends.
        for (Pair<Integer, Integer> interval = findIntervalToHighlight(prevIntervalEnd, lowercaseText, queryWords);
             interval.first != UNDEFINED;
             interval = findIntervalToHighlight(prevIntervalEnd, lowercaseText, queryWords)) {
            builder.append(escapeHtml(text.substring(prevIntervalEnd, interval.first)));
            builder.append("<strong>");
            builder.append(escapeHtml(text.substring(interval.first, interval.second)));
            builder.append("</strong>");
            prevIntervalEnd = interval.second;
        }
        builder.append(escapeHtml(text.substring(prevIntervalEnd)));
        return builder.toString();
    }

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

    private static Pair<Integer, Integer> findIntervalToHighlight(int from, String text, String ... queryWords) {
        int start = UNDEFINED;
        int end = UNDEFINED;
        for (String word : queryWords) {
            // an empty word matches everywhere without advancing
            if (word.isEmpty()) {
                continue;
            }
            int wordIndex = text.indexOf(word, from);
            if (wordIndex != -1) {
                // Strictly less, so at an equal start the word earlier in the query wins even if
                // shorter, and its end alone decides where the next search starts.
                if (wordIndex < start) {
                    start = wordIndex;
                    end = wordIndex + word.length();
                }
            }
        }
        return new Pair<>(start, end);
    }

    /**
     * The href is the bare absolute index, which SearchResultPane.onClick parses back with
     * Integer.parseInt.
     */
    private static StringBuilder appendLink(StringBuilder builder, String text, int instrumentIndex) {
        return builder.append("<a href=").append(instrumentIndex).append(">")
                .append(text).append("</a>");
    }
}
