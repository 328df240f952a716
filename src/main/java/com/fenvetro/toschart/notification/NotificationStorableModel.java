/*
 * Holds the set of warning categories the user chose to ignore and answers whether any warning
 * remains outside them.
 */
package com.fenvetro.toschart.notification;

import com.fenvetro.toschart.core.model.warnings.ChartWarnings;
import com.fenvetro.toschart.facade.HtmlPiece;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationStorableModel {
    private final Set<String> ignoredCategories = new HashSet<String>();

    /**
     * Set semantics make repeated ignores harmless and un-ignoring an absent category a no-op.
     */
    public void ignoreCategory(String category, boolean ignore) {
        if (ignore) {
            ignoredCategories.add(category);
        } else {
            ignoredCategories.remove(category);
        }
    }

    public boolean isCategoryIgnored(String category) {
        return ignoredCategories.contains(category);
    }

    public boolean haveWarnings(ChartWarnings chartWarnings) {
        Map<String, List<HtmlPiece>> allWarnings = chartWarnings.getAllWarnings();
        // Removing through the key set also drops those entries from the map returned by
        // getAllWarnings; with no ignored categories the map is left as is.
        allWarnings.keySet().removeAll(ignoredCategories);
        return !allWarnings.isEmpty();
    }
}
