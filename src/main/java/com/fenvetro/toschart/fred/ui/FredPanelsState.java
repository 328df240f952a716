/*
 * Snapshot of the catalogue panel: which level is shown, and the state of each second-level
 * column. FredPanel fills it before encoding it with Gson and reads it back after decoding. The
 * two level constants are also the card names FredPanel uses.
 */
package com.fenvetro.toschart.fred.ui;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class FredPanelsState {
    @NonNls
    static final String FIRST_LEVEL = "first_level";
    @NonNls
    static final String SECOND_LEVEL = "second_level";
    private String selectedLevel = FIRST_LEVEL;
    /**
     * Insertion-ordered set: columns come back in the order they were added, and an entry equal in
     * all three fields to an earlier one is dropped.
     */
    private final Set<SecondLevelColumnState> columns = new LinkedHashSet<>();

    void setSelectedLevel(String selectedLevel) {
        this.selectedLevel = selectedLevel;
    }

    void add(SecondLevelColumnState state) {
        columns.add(state);
    }

    Set<SecondLevelColumnState> getColumns() {
        return columns;
    }

    String getSelectedLevel() {
        return selectedLevel;
    }

    /**
     * Immutable record of one second-level column: its category id, scroll position and selected
     * page.
     */
    static class SecondLevelColumnState {
        private final int categoryId;
        private final int scrollPosition;
        private final int selectedPage;

        public SecondLevelColumnState(int categoryId, int scrollPosition, int selectedPage) {
            this.categoryId = categoryId;
            this.scrollPosition = scrollPosition;
            this.selectedPage = selectedPage;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public int getScrollPosition() {
            return scrollPosition;
        }

        public int getSelectedPage() {
            return selectedPage;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SecondLevelColumnState that = (SecondLevelColumnState) o;
            if (categoryId != that.categoryId) return false;
            if (scrollPosition != that.scrollPosition) return false;
            return selectedPage == that.selectedPage;
        }

        @Override
        public int hashCode() {
            // Standard combination using a multiplier of 31: for example, (1,2,3) gives
            // (1*31+2)*31+3 = 1026.
            int result = categoryId;
            result = 31 * result + scrollPosition;
            result = 31 * result + selectedPage;
            return result;
        }
    }

}
