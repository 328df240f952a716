/*
 * Turns one category into the HTML shown in a column: a back heading, a table of subcategories
 * sorted by description with one row highlighted, and one page of instruments. Each link target is
 * what the column's click handlers parse: "back" for the heading, the subcategory id for category
 * rows, and the index into the full instrument list for instruments. The subcategory order is
 * fixed once in the constructor, while instruments are used in the order the caller passed them.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.tos.data.fred.FredCategory;
import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.widgets.popup.WebUtils;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

@NonNls
class SecondLevelHtml {

    private final Collection<FredCategory> subcategories;
    private final FredCategory category;
    private final List<FredInstrument> instruments;
    private final FredPanelLafOwner lafOwner;

    public SecondLevelHtml(FredPanelLafOwner owner, FredCategory category, List<FredInstrument> instruments) {
        this.lafOwner = Objects.requireNonNull(owner);
        this.category = Objects.requireNonNull(category);
        this.instruments = Objects.requireNonNull(instruments);
        subcategories = getSortedSubcategories(category);
    }

    private static List<FredCategory> getSortedSubcategories(FredCategory category) {
        return category.getSubcategories().stream()
            .sorted(Comparator.comparing(FredCategory::getDescription))
            .collect(Collectors.toList());
    }

    public String getCategoriesHtml(int selectedCategory) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><body>");
        appendCategories(sb, selectedCategory);
        sb.append("</body></html>");

        return sb.toString();
    }

    /**
     * The argument is a 1-based page number, not a count of pages to skip. It is passed straight
     * to appendInstruments.
     */
    public String getInstrumentsHtml(int skipPages) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><body>");
        appendInstruments(sb, skipPages);
        sb.append("</body></html>");

        return sb.toString();
    }

    public String getBackLinkHtml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><body>");
        sb.append("<h2>");
        WebUtils.appendLink(sb, "back", category.getDescription());
        sb.append("</h2></body></html>");
        return sb.toString();
    }

    private void appendInstruments(StringBuilder sb, int pageNumber) {
        if (instruments == null || instruments.isEmpty()) return;

        // 50 instruments per page; links carry the index into the full list
        int skip = (pageNumber - 1) * PagesPanel.INSTRUMENTS_PER_PAGE;
        // Example, if INSTRUMENTS_PER_PAGE is 50 and there are 120 instruments: page 3 gives skip
        // 100 and limit min(120, 150) = 120, so indexes 100 to 119 are written. A page past the
        // end gives a skip at or beyond the size, so nothing is written.
        int limit = Math.min(instruments.size(), skip + PagesPanel.INSTRUMENTS_PER_PAGE);
        for (int i = skip; i < limit; i++) {
            FredInstrument instrument = instruments.get(i);
            sb.append("<h2>");
            // The symbol and the description link to the same index, so clicking either one
            // selects the instrument.
            WebUtils.appendLink(sb, String.valueOf(i), instrument.getSymbol());
            sb.append("</h2><h3>");
            WebUtils.appendLink(sb, String.valueOf(i), instrument.getDescription());
            sb.append("</h3>");
        }
    }

    private void appendCategories(StringBuilder sb, int selectedCategory) {
        if (subcategories == null || subcategories.isEmpty()) return;

        sb.append("<table cellspacing='0' width=100%>");

        for (FredCategory c : subcategories) {
            // Only the row whose id equals selectedCategory gets the highlight colour. An id not
            // in the list leaves every row plain.
            if (c.getId() == selectedCategory) {
                createSelectedRow(sb, c, lafOwner);
            } else {
                createUnselectedRow(sb, c);
            }
        }
        sb.append("</table>");
    }

    /**
     * Opens a row and its heading. createLink writes the link and closes both, so the two calls
     * must stay paired.
     */
    private static void createUnselectedRow(StringBuilder sb, FredCategory c) {
        sb.append("<tr><td><h2>");
        createLink(sb, c);
    }

    private static void createSelectedRow(StringBuilder sb, FredCategory c, FredPanelLafOwner lafOwner) {
        sb.append("<tr bgcolor='").append(WebUtils.colorToHexString(lafOwner.getFredLaf().getSelectedLinkBackground())).append("'><td><h2>");
        createLink(sb, c);
    }

    private static void createLink(StringBuilder sb, FredCategory c) {
        WebUtils.appendLink(sb, String.valueOf(c.getId()), c.getDescription());
        sb.append("</h2></td></tr>");
    }
}
