/*
 * Holds the first-level view: a search header on top, and below it a card area that switches
 * between the category columns, the search results and a search-in-progress placeholder.
 * Submitting a query in the header calls testSearch, which shows the placeholder while the engine
 * works and then swaps in the results card. Three routes lead back to the categories card and
 * clear the query: the back actions of the results and placeholder cards, and toCategories called
 * by FredPanel. The name of the shown card is kept in selectedState, which FredPanel uses as the
 * page name.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.runtime.ChartDataState;
import com.fenvetro.toschart.fred.dataprovider.CategoryProvider;
import com.fenvetro.toschart.fred.search.FredSearchEngine;
import com.fenvetro.toschart.fred.search.FredSearchResult;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.stub.api.StubComponentProvider;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

class FirstLevelPanel extends JPanel {
    @NonNls
    private static final String CATEGORIES = "Categories";
    @NonNls
    private static final String SEARCH_RESULTS = "Search results";
    @NonNls
    private static final String SEARCH_PROCESS = "Search process";
    /**
     * Passed to PlaceholderPanel as scale factors for its back button font and top gap.
     */
    static final float BACK_BUTTON_FONT_MULTIPLIER = 1.5f;
    static final float TOP_GAP_MULTIPLIER = 3f;
    private static final String SEARCH_ERROR_MESSAGE = LocalizerHook.getString_u("toschart.fred.ui.FirstLevelPanel.SearchErrorMessage",
            "Can't search series. Temporary connection problem. Please try again later.");

    private final StubComponentProvider stubComponentProvider;
    private final FredSearchEngine searchEngine;
    /**
     * mainLayout and contentPanel work as a pair: cards are added to contentPanel and shown
     * through mainLayout by name.
     */
    private final CardLayout mainLayout = new CardLayout();
    private final JPanel contentPanel = new JPanel(mainLayout);
    private final FirstLevelCategoriesPanel firstLevelCategoriesPanel;
    private final SearchPanel searchPanel;
    private final HeaderPanel headerPanel;
    /**
     * Written only by switchState, so after construction it always holds one of the three card
     * names.
     */
    private String selectedState;

    public FirstLevelPanel(CategoryProvider categoryProvider, FredPanelLafOwner lafOwner,
                           StubComponentProvider stubComponentProvider, Consumer<Integer> categoryListener,
                           Consumer<FredInstrument> instrumentListener, FredSearchEngine searchEngine) {
        super(new BorderLayout());
        this.stubComponentProvider = stubComponentProvider;
        this.searchEngine = searchEngine;
        headerPanel = new HeaderPanel(lafOwner, this::testSearch);
        firstLevelCategoriesPanel = new FirstLevelCategoriesPanel(categoryProvider, stubComponentProvider,
                lafOwner, categoryListener);
        searchPanel = new SearchPanel(lafOwner, System.out::println, instrumentListener, e -> toCategories());
        add(headerPanel, BorderLayout.NORTH);
        add(createContentPanel(lafOwner), BorderLayout.CENTER);
        // Starts on the categories card, which shows its own loading stub until the root category
        // arrives.
        switchState(CATEGORIES);
    }

    private JPanel createContentPanel(FredPanelLafOwner lafOwner) {
        contentPanel.add(firstLevelCategoriesPanel, CATEGORIES);
        contentPanel.add(searchPanel, SEARCH_RESULTS);
        PlaceholderPanel placeholderPanel = new PlaceholderPanel(lafOwner, stubComponentProvider,
                this::toCategories, BACK_BUTTON_FONT_MULTIPLIER, TOP_GAP_MULTIPLIER);
        contentPanel.add(placeholderPanel, SEARCH_PROCESS);
        return contentPanel;
    }

    public void toCategories() {
        // The query is cleared before switching, so the header shows no old search text on the
        // categories card.
        headerPanel.cleanSearchQuery();
        switchState(CATEGORIES);
    }

    private void switchState(String state) {
        selectedState = state;
        mainLayout.show(contentPanel, selectedState);
    }

    public String getSelectedState() {
        return selectedState;
    }

    /**
     * Shows the placeholder and waiting stub until the engine reports, then fills the results
     * card, or on a failed search leaves the placeholder with the error on its stub. Each callback
     * switches cards, so the last search to report decides what is shown.
     */
    private void testSearch(String query) {
        switchState(SEARCH_PROCESS);
        stubComponentProvider.dataStateChanged(ChartDataState.waitingForData(""));
        searchEngine.searchAsync(query, (results, t) -> {
            if (t != null) {
                stubComponentProvider.dataStateChanged(ChartDataState.noData(SEARCH_ERROR_MESSAGE));
                switchState(SEARCH_PROCESS);
                return;
            }
            // Only the instrument of each search result is kept for the results card.
            List<FredInstrument> result = results.stream().map(FredSearchResult::getInstrument).collect(Collectors.toList());
            stubComponentProvider.dataStateChanged(ChartDataState.hasData());
            // The query is passed along with the results, so the results card knows what was
            // searched.
            searchPanel.setSearchResult(query, result);
            switchState(SEARCH_RESULTS);
        });
    }


}
