/*
 * Drives the multi-column drill-down through categories inside one Swing panel. Each opened
 * category gets a SecondLevelColumn. Columns that lead further down are kept in columnStack, while
 * the newest column waits in lastColumn until its data shows it has subcategories. Category data
 * is fetched asynchronously and applied on the Swing executor, after which updateLayout rebuilds
 * the view from at most the two deepest stacked columns plus lastColumn. getColumnStates saves
 * column states in an order that initFromState replays.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.runtime.ChartDataState;
import com.fenvetro.toschart.fred.dataprovider.CategoryProvider;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.stub.api.StubComponentProvider;
import com.fenvetro.toschart.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

class SecondLevelPanel {

    @NonNls
    private static final String ONE_COLUMN_LAYOUT = "0[grow, 50%]0[grow, 50%]0";
    @NonNls
    private static final String TWO_COLUMN_LAYOUT = "0[grow, 25%]1[grow, 50%]0[grow, 25%]0";
    @NonNls
    private static final String THREE_COLUMN_LAYOUT = "0[grow, 25%]1[grow, 25%]1[grow, 50%]0";
    /**
     * Indexed by the number of visible columns minus one, as computed by getLayoutTemplate.
     */
    private static final String[] TEMPLATES = new String[] {
            ONE_COLUMN_LAYOUT,
            TWO_COLUMN_LAYOUT,
            THREE_COLUMN_LAYOUT
    };

    @NonNls
    private static final String CONSTRAINTS = "h 100%, grow";
    private static final int TWO_CATEGORIES_COLUMNS = 2;
    private static final int ONE_CATEGORIES_COLUMN = 1;
    private static final int SCROLL_TOP = 0;
    private static final int NOT_SELECT = -1;

    private static final String NO_CATEGORY_NAME = LocalizerHook.getString_u(
            "toschart.fred.ui.SecondLevelPanel.NoCategoryName",
            "No category");

    private final JPanel view;
    private final CategoryProvider categoryProvider;
    private final FredPanelLafOwner owner;
    private final StubComponentProvider stubComponentProvider;

    private final Runnable backCallback;
    private final Consumer<FredInstrument> instrumentCallback;

    /**
     * Holds columns in the order they were opened, with the root column at the bottom.
     */
    private final Stack<SecondLevelColumn> columnStack = new Stack<>();
    /**
     * The newest column, kept outside the stack until its loaded category turns out to have
     * subcategories. back and clearInternalState set it to null.
     */
    private SecondLevelColumn lastColumn;

    public SecondLevelPanel(CategoryProvider categoryProvider, FredPanelLafOwner owner,
                            StubComponentProvider stubComponentProvider,
                            Runnable backCallback, Consumer<FredInstrument> instrumentCallback) {
        this.categoryProvider = categoryProvider;
        this.owner = owner;
        this.stubComponentProvider = stubComponentProvider;
        this.backCallback = backCallback;
        this.instrumentCallback = instrumentCallback;

        this.view = new JPanel();
        view.setBackground(owner.getFredLaf().getMainBackgroundColor());
    }

    void initFromState(FredPanelsState state) {
        clearInternalState();

        List<FredPanelsState.SecondLevelColumnState> columns = new ArrayList<>(state.getColumns());
        for (int i = 0; i < columns.size(); i++) {
            FredPanelsState.SecondLevelColumnState columnModel = columns.get(i);
            boolean last = i == columns.size() - 1;
            // Each column except the last highlights the category that the next column shows; the
            // last column highlights nothing.
            int selectedCategoryId = i == columns.size() - 1 ? -1 : columns.get(i + 1).getCategoryId();

            update(columnModel.getCategoryId(), i, columnModel.getScrollPosition(), selectedCategoryId,
                    columnModel.getSelectedPage(),
                    last);
        }
    }

    void update(int categoryId) {
        clearInternalState();
        // Starts a fresh root column at level 0, scrolled to the top, on page 1, with nothing
        // highlighted.
        update(categoryId, 0, SCROLL_TOP, NOT_SELECT, 1, true);
    }

    private void clearInternalState() {
        columnStack.clear();
        lastColumn = null;
    }

    JPanel getView() {
        return view;
    }

    private void update(int categoryId, int level, int scrollPosition, int selectedCategoryId, int pageNumber,
                        boolean last) {

        // A column opened at level L expects the stack to hold L+1 entries. If a deeper column
        // sits on top, that column is popped before the clicked child opens at level L+1 and
        // replaces lastColumn.
        final Consumer<Integer> categoryListener = (id) -> {
            if (columnStack.size() != level + 1) {
                columnStack.pop();
            }

            update(id, level + 1, SCROLL_TOP, NOT_SELECT, 1, true);
        };
        // Only the root column uses the outer back callback; every deeper column steps back inside
        // this panel.
        final SecondLevelColumn column = new SecondLevelColumn(owner, categoryListener, stubComponentProvider, instrumentCallback, level == 0 ? backCallback : this::back, selectedCategoryId);
        if (last) {
            this.lastColumn = column;
        } else {
            columnStack.push(column);
        }
        // Set to waiting before the request starts and set to hasData in the completion handler,
        // whether the request succeeded or failed.
        this.stubComponentProvider.dataStateChanged(ChartDataState.waitingForData(""));
        categoryProvider.requestCategory(categoryId)
                .whenCompleteAsync((category, throwable) -> {
                    if (throwable == null) {
                        column.update(category, pageNumber);
                        column.setScrollPosition(scrollPosition);
                        // A column is promoted into the stack only while it is still lastColumn. A
                        // column replaced by a newer click before its data arrived is not pushed.
                        if (!category.getSubcategories().isEmpty() && last && lastColumn == column) {
                            columnStack.push(column);
                            lastColumn = null;
                        }
                    } else {
                        FredUiUtils.showError(getView().getParent());
                    }
                    stubComponentProvider.dataStateChanged(ChartDataState.hasData());
                    updateLayout();
                }, UiUtils.SWING_EXECUTOR);
        // Lays out right away, so the new column's placeholder is shown while the request is
        // pending.
        updateLayout();
    }

    private void back() {
        // Example: with three stacked columns and a lastColumn, stack entries 1 and 2 and
        // lastColumn are visible; after back, stack entries 0 and 1 are visible.
        lastColumn = null;
        columnStack.pop();
        updateLayout();
    }

    private void updateLayout() {
        view.removeAll();
        view.setLayout(new MigLayout("insets 0, fill", getLayoutTemplate(), "[grow]"));
        int size = columnStack.size();
        boolean backButtonNeeded = true;
        if (size >= TWO_CATEGORIES_COLUMNS) {
            // The leftmost visible column is the only one that shows its back link.
            columnStack.get(size - TWO_CATEGORIES_COLUMNS).setBackLinkVisible(true);
            backButtonNeeded = false;
            view.add(columnStack.get(size - TWO_CATEGORIES_COLUMNS), CONSTRAINTS);
        }
        if (size >= ONE_CATEGORIES_COLUMN) {
            // The top column shows the back link only when it is leftmost, that is, when the stack
            // holds a single entry.
            columnStack.peek().setBackLinkVisible(backButtonNeeded);
            backButtonNeeded = false;
            view.add(columnStack.peek(), CONSTRAINTS);
        }
        if (lastColumn != null) {
            // lastColumn shows the back link only when the stack is empty.
            lastColumn.setBackLinkVisible(backButtonNeeded);
            view.add(lastColumn, CONSTRAINTS);
        }
        view.revalidate();
        view.repaint();
    }

    private String getLayoutTemplate() {
        int columnCount = 0;
        // Example: three stacked columns plus a lastColumn give min(3, 2) + 1 = 3, which selects
        // THREE_COLUMN_LAYOUT.
        columnCount += Math.min(columnStack.size(), TWO_CATEGORIES_COLUMNS);
        if (lastColumn != null) {
            columnCount++;
        }
        return TEMPLATES[columnCount - 1];
    }

    List<FredPanelsState.SecondLevelColumnState> getColumnStates() {
        // Bottom-to-top stack order followed by lastColumn, matching what initFromState expects.
        // Columns whose category has not loaded yet are left out.
        ArrayList<FredPanelsState.SecondLevelColumnState> result = columnStack.stream()
            .map(SecondLevelColumn::getState)
            .filter(Optional::isPresent)
            .map(Optional::get)
            .collect(Collectors.toCollection(ArrayList::new));
        if (lastColumn != null) {
            lastColumn.getState().ifPresent(result::add);
        }
        return result;
    }

    public String getCurrentCategoryName() {
        // Prefers the newest column. The localized default is returned when there is no column or
        // the column has not loaded its category yet.
        SecondLevelColumn currentColumn = lastColumn != null ? lastColumn
                : columnStack.isEmpty() ? null :
                columnStack.peek();
        return currentColumn == null ? NO_CATEGORY_NAME : currentColumn.getCategoryName()
                .orElse(NO_CATEGORY_NAME);
    }
}
