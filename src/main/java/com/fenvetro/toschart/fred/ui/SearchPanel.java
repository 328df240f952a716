/*
 * Builds the search view as a vertically scrolling panel with a top row (back button and query
 * heading) and a results area holding the pages panel. setSearchResult passes results through a
 * shared background executor to the Swing event thread, where the heading, page 1 of the results
 * and the page count are set and the back button is shown. Choosing a page calls updatePage, which
 * re-renders that page and scrolls to the top. Pressing back calls cleanResults, which hides the
 * button and empties both text panes.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.toschart.fred.search.FredSearchResultOrder;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.widgets.ScrollablePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NotNull;

class SearchPanel extends JPanel {
    /**
     * Shared by every SearchPanel; it runs tasks one at a time in order, and invokeLater keeps
     * that order, so result updates reach the event thread in the order setSearchResult was
     * called.
     */
    private static final ExecutorService HTML_BUILD_EXECUTOR = NamedThreadFactory.createSingleThreadExecutor("fred html builder");

    private static final float BOTTOM_BORDER = 1.5f;

    private static final int SEARCH_RESULTS_LEFT_GAP = 2;
    private static final float GAP = 0.5f;

    private static final float RESULTS_PANEL_RELATIVE_SIZE = 0.5f;

    private final FredPanelLafOwner lafOwner;

    private final SearchResultPane searchResultPane;
    private final SearchQueryPane searchQueryPane;
    private final JButton goBackButton;
    private final PagesPanel pagesPanel;

    private JScrollPane scrollPane;

    public SearchPanel(FredPanelLafOwner lafOwner,
                       Consumer<FredSearchResultOrder> orderListener,
                       Consumer<FredInstrument> clickListener,
                       ActionListener goBackListener) {
        super(new BorderLayout());
        this.lafOwner = lafOwner;
        goBackButton = FredUiUtils.createBackButton(lafOwner, goBackListener);
        searchResultPane = new SearchResultPane(lafOwner, clickListener);
        searchQueryPane = new SearchQueryPane(lafOwner);
        StyleSheet css = createStyleSheet(lafOwner);
        // scrollPane is only assigned in init() below, but updatePage reads it inside a deferred
        // task rather than at call time.
        pagesPanel = new PagesPanel(searchResultPane, this::updatePage, lafOwner, css);

        pagesPanel.updateBackground(lafOwner.getFredLaf().getMainBackgroundColor());

        init();
    }

    /**
     * The page number is 1-based. The scroll reset is posted with invokeLater, so it runs after
     * the events already queued rather than during the text change.
     */
    private void updatePage(int pageNumber) {
        searchResultPane.updateText(pageNumber);
        SwingUtilities.invokeLater(
                () -> scrollPane.getVerticalScrollBar().setValue(0));
    }

    private void init() {
        JPanel scrollablePanel = new ScrollablePanel(new BorderLayout(), false, true);
        scrollablePanel.add(createTopPanel(), BorderLayout.NORTH);
        // WEST gives the results their own preferred width, which createBottomPanel caps at half
        // this panel's width, instead of the full view width.
        scrollablePanel.add(createBottomPanel(), BorderLayout.WEST);

        scrollPane = new JScrollPane(
                scrollablePanel,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setWheelScrollingEnabled(true);
        FredUiUtils.addKeyboardScrolling(scrollPane);

        add(scrollPane, BorderLayout.CENTER);
        // Whatever the button was built with, pressing it also resets this panel.
        goBackButton.addActionListener(e -> cleanResults());
        // Starts empty: back button hidden and both panes blank until the first setSearchResult.
        cleanResults();
    }

    /**
     * pagesPanel is not reset here, only the button and the two panes.
     */
    private void cleanResults() {
        goBackButton.setVisible(false);
        searchQueryPane.setText("");
        searchResultPane.clearSearchResults();
    }

    public void setSearchResult(String query, List<FredInstrument> instruments) {
        HTML_BUILD_EXECUTOR.execute(() -> SwingUtilities.invokeLater(() -> {
            // isEmpty and size are read when the task runs on the event thread, not at call time;
            // SearchResultPane copies the list at that point.
            boolean hasResults = !instruments.isEmpty();

            searchQueryPane.updateText(query, hasResults);
            searchResultPane.setSearchResult(query, instruments);

            pagesPanel.init(instruments.size());

            goBackButton.setVisible(true);
        }));
    }

    private JPanel createTopPanel() {
        JPanel topPanel = new JPanel(null);
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.add(goBackButton);
        topPanel.add(searchQueryPane);
        topPanel.add(FredUiUtils.createHorizontalStrut(lafOwner, RESULTS_PANEL_RELATIVE_SIZE));
        // The glue takes the spare width, keeping button and heading at the left; SearchQueryPane
        // caps its maximum size so it does not stretch.
        topPanel.add(Box.createHorizontalGlue());

        // Font-relative sizes converted to pixels: 3.0 above the row, BOTTOM_BORDER below it, none
        // at the sides.
        int topBorder = lafOwner.getFontSizeConverter().convertFontSizeToPixels(3.0f);
        int bottomBorder = lafOwner.getFontSizeConverter().convertFontSizeToPixels(BOTTOM_BORDER);
        int leftRightBorder = 0;
        topPanel.setBorder(BorderFactory.createEmptyBorder(topBorder, leftRightBorder, bottomBorder, leftRightBorder));
        return topPanel;
    }

    private JPanel createBottomPanel() {
        JPanel bottomPanel = new JPanel(null) {
            @Override
            public Dimension getPreferredSize() {
                Dimension prefSize = super.getPreferredSize();
                Dimension minSize = getMinimumSize();

                // Half the SearchPanel width, raised to the minimum and capped at the natural
                // preferred width. For example, with width 900, minimum 200 and preferred 600, the
                // result is min(max(450, 200), 600) = 450. Before layout (width 0), it falls back
                // to the minimum, 200.
                double totalWidth = SearchPanel.this.getSize().getWidth();
                int maxWidth = (int) Math.round(totalWidth * RESULTS_PANEL_RELATIVE_SIZE);
                int width = Math.min(Math.max(maxWidth, minSize.width), prefSize.width);
                return new Dimension(width, prefSize.height);
            }
        };
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        bottomPanel.add(FredUiUtils.createHorizontalStrut(lafOwner, SEARCH_RESULTS_LEFT_GAP));
        bottomPanel.add(pagesPanel, BorderLayout.WEST);
        return bottomPanel;
    }

    @NotNull
    private static StyleSheet createStyleSheet(FredPanelLafOwner lafOwner) {
        StyleSheet css = new StyleSheet();
        css.addRule(new StyleBuilder(lafOwner, "td").margins(0, 0, 0, GAP).build());
        css.addRule(new StyleBuilder(lafOwner, "a")
                .fontColor(lafOwner.getFredLaf().getPageLinkColor())
                .textDecoration("underline")
                .build()
        );
        return css;
    }
}
