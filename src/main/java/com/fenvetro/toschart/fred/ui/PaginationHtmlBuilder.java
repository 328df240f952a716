/*
 * Builds the HTML for a pagination bar as a single-row table. The row starts with a localized
 * "Page:" cell, then shows the selected page as plain text and every other visible page as a link
 * whose target and label are its number. A " ... " cell marks each gap in the numbering. Up to
 * seven pages are shown in full. Beyond that, the first and last pages, the selected page's
 * neighbours, and a five-page run at whichever end the selection is near are shown.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.widgets.popup.WebUtils;

import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

class PaginationHtmlBuilder {

    /**
     * LIMIT works out to 3, the distance from either end within which the selection pulls in a
     * five-page run at that end.
     */
    private static final int POSITIONS_COUNT = 7;

    private static final int LIMIT = (POSITIONS_COUNT - 1) / 2;

    @NonNls
    private static final String TD_OPEN = "<td style='white-space:nowrap'>";

    @NonNls
    private static final String TD_CLOSE = "</td>";


    private PaginationHtmlBuilder() {

    }

    static String buildHtml(int selectedPage, int dataSourceSize) {
        StringBuilder sb = new StringBuilder();

        sb.append("<html><body>");
        createPagination(sb, selectedPage, dataSourceSize);
        sb.append("</body></html>");

        return sb.toString();
    }

    private static final String PAGE = LocalizerHook.getString_u("toschart.fred.ui.PaginationHtmlBuilder.Page", "Page:");

    private static void createPagination(StringBuilder sb, int selectedPage, int dataSourceSize) {
        // Ceiling division: 101 items at 50 per page give 3 pages. With 50 items or fewer the
        // count is at most 1 and the body stays empty.
        int pageCount = (int) Math.ceil(dataSourceSize / (double) PagesPanel.INSTRUMENTS_PER_PAGE);

        if (pageCount <= 1) {
            return;
        }

        // A page outside 1..pageCount, such as a stale number after the data shrank, falls back to
        // page 1.
        if (selectedPage < 1 || selectedPage > pageCount) {
            selectedPage = 1;
        }

        SortedSet<Integer> pages = generateVisiblePageNumbers(selectedPage, pageCount);

        sb.append("<table><tr nowrap>");
        sb.append(String.format("<td>%s</td>", PAGE));

        // Starting at 0 means page 1 never gets an ellipsis. The selected page needs no gap check
        // because its predecessor is always in the set unless it is page 1. For example, page 10
        // of 20 renders as 1 ... 9 10 11 ... 20.
        int lastAdded = 0;
        for (int page : pages) {
            sb.append(TD_OPEN);
            if (selectedPage == page) {
                sb.append(page);
            } else {
                if (page != lastAdded + 1) {
                    sb.append(" ... ").append(TD_CLOSE).append(TD_OPEN);
                }
                String pageString = String.valueOf(page);
                WebUtils.appendLink(sb, pageString, pageString);
            }
            sb.append(TD_CLOSE);

            lastAdded = page;
        }

        sb.append("</tr></table>");
    }

    /**
     * With seven pages or fewer, every page from 1 to pageCount is returned. Otherwise the set
     * starts from the selected page and its two neighbours, then adds the ends as described below.
     */
    @NotNull
    private static SortedSet<Integer> generateVisiblePageNumbers(int selectedPage, int pageCount) {
        if (pageCount <= POSITIONS_COUNT) {
            return IntStream
                    .range(1, pageCount + 1)
                    .boxed()
                    .collect(Collectors.toCollection(TreeSet::new));
        } else {
            SortedSet<Integer> pages = new TreeSet<>();
            addClosedInterval(pages, selectedPage - 1, selectedPage + 1);

            // A selection of 4 or less adds pages 1 to 5; page 4 of 20 gives 1 2 3 4 5 20.
            if (selectedPage - LIMIT <= 1) {
                addClosedInterval(pages, 1, POSITIONS_COUNT - 2);
            }

            // A selection within 3 of the end adds the last five pages; page 18 of 20 gives 1 16
            // 17 18 19 20.
            if (selectedPage + LIMIT >= pageCount) {
                addClosedInterval(pages, pageCount - POSITIONS_COUNT + 3, pageCount);
            }

            pages.add(1);
            pages.add(pageCount);

            // Trims the 0 or pageCount + 1 that the neighbour interval adds when the selection
            // sits on an end page.
            return pages.subSet(1, pageCount + 1);
        }
    }

    /**
     * Both bounds are inclusive, and numbers already present are ignored by the set.
     */
    private static void addClosedInterval(SortedSet<Integer> set, int left, int right) {
        for (int p = left; p <= right; p++) {
            set.add(p);
        }
    }

}
