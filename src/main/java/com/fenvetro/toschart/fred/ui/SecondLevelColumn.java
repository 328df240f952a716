/*
 * Shows one column of the category browser: a placeholder until the first update, then a scroll
 * pane with a back row, the subcategory list and a paged instrument list. update swaps in the
 * content panel, sorts the category's instruments, clamps the page number and puts the HTML from
 * SecondLevelHtml into the text panes. Link clicks come back through the listeners built in
 * createContentPanel and go out to the supplied callbacks. Those listeners share the category,
 * instrument list and builder fields with update. getState and getCategoryName stay empty until
 * update has run at least once.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.tos.data.fred.FredCategory;
import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.toschart.LinkHighlighter;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.stub.api.StubComponentProvider;
import com.fenvetro.toschart.widgets.ScrollablePanel;
import com.fenvetro.toschart.widgets.popup.WebUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.StyleSheet;

class SecondLevelColumn extends JPanel {

    private final static float BORDER_THICKNESS_MULTIPLIER = 0.1f;
    final static float TOP_GAP_MULTIPLIER = 1.2f;
    final static float BACK_BUTTON_FONT_MULTIPLIER = 1.23f;

    private final FredPanelLafOwner owner;

    private final Consumer<Integer> subcategoryCallback;
    private final Consumer<FredInstrument> instrumentCallback;
    private final Runnable backCallback;
    /**
     * Subcategory id that update highlights. A click on a category link highlights the clicked id
     * instead, without changing this field.
     */
    private final int selectedId;

    private FredCategory category;
    private List<FredInstrument> instruments;

    private JTextPane categoriesPane;
    private JTextPane instrumentsPane;
    private JTextPane backLink;
    private JPanel backPanel;
    /**
     * Kept so that a back panel created later by update starts with the visibility last requested.
     */
    private boolean backLinkVisible = true;
    private JButton backButton;
    private JScrollPane scrollPane;
    private final PlaceholderPanel placeholderPanel;
    private SecondLevelHtml builder;
    private PagesPanel pagesPanel;
    /**
     * Saved by getState so that a restored column opens on the same page.
     */
    private int currentPage = 1;

    public SecondLevelColumn(FredPanelLafOwner owner, Consumer<Integer> subcategoryCallback,
                             StubComponentProvider stubComponentProvider,
                             Consumer<FredInstrument> instrumentCallback,
                             Runnable backCallback, int selectedId) {
        super(new BorderLayout());
        this.owner = owner;
        this.subcategoryCallback = subcategoryCallback;
        this.instrumentCallback = instrumentCallback;
        this.backCallback = backCallback;
        this.selectedId = selectedId;

        placeholderPanel = new PlaceholderPanel(owner, stubComponentProvider, backCallback,
                BACK_BUTTON_FONT_MULTIPLIER, TOP_GAP_MULTIPLIER);

        add(placeholderPanel, BorderLayout.CENTER);
    }

    /**
     * Most popular instruments come first, and equal popularity is ordered by symbol. The indexes
     * that instrument links carry refer to this sorted order.
     */
    private static List<FredInstrument> getSortedInstruments(FredCategory category) {
        return category.getInstruments().stream()
            .sorted(Comparator.comparingInt(FredInstrument::getPopularity).reversed()
                .thenComparing(FredInstrument::getSymbol))
            .collect(Collectors.toList());
    }

    /**
     * Before the first update there is no back panel, so the request goes to the placeholder. The
     * flag is still stored so that createBackPanel can apply it later.
     */
    void setBackLinkVisible(boolean show) {
        backLinkVisible = show;
        if (backPanel != null) {
            backPanel.setVisible(show);
        } else {
            placeholderPanel.setBackButtonVisible(show);
        }
    }

    /**
     * Needs the scroll pane that update creates. getState only reaches this method when a category
     * is set, and update sets the category after building the pane.
     */
    private int getScrollPosition() {
        return scrollPane.getVerticalScrollBar().getValue();
    }

    void setScrollPosition(int value) {
        // Queued on the Swing event thread, so it runs after the caller's remaining updates, such
        // as setting pane text. scrollPane must exist by then.
        SwingUtilities.invokeLater(() -> scrollPane.getVerticalScrollBar().setValue(value));
    }

    void update(FredCategory category, int pageNumber) {
        // Each update discards the placeholder or the previous content and builds fresh panes.
        // After this, every component field set in createContentPanel refers to the new
        // components.
        removeAll();
        add(createContentPanel(), BorderLayout.CENTER);

        this.category = category;
        instruments = getSortedInstruments(category);
        // pages hold 50 instruments each; fall back to the first page when out of range
        if (pageNumber < 1 || pageNumber > (int) Math.ceil(instruments.size() / (double) PagesPanel.INSTRUMENTS_PER_PAGE)) {
            // Example: with an empty list the page count is ceil(0) = 0, so any page number is out
            // of range and becomes 1. With N per page and 2N+1 instruments there are 3 pages, so
            // page 4 is reset to 1.
            pageNumber = 1;
        }
        builder = new SecondLevelHtml(owner, category, instruments);

        updateInstruments(pageNumber);
        updateCategories(builder, selectedId);

        // Both background helpers read the category field, so they rely on it being assigned
        // above.
        backButton.setBackground(resolveBackLinkBackground());
        backLink.setBackground(resolveBackLinkBackground());
        backLink.setText(builder.getBackLinkHtml());
        backLink.setCaretPosition(0);

        setBackground(resolvePanelBackground());
    }

    private void updateInstruments(int pageNumber) {
        currentPage = pageNumber;

        Color panelBackground = resolvePanelBackground();
        instrumentsPane.setText(builder.getInstrumentsHtml(pageNumber));
        instrumentsPane.setBackground(panelBackground);

        // PagesPanel receives the size of the full sorted list, not the count on the current page.
        pagesPanel.init(instruments.size(), pageNumber);
        pagesPanel.updateBackground(panelBackground);
    }

    private void updateCategories(SecondLevelHtml builder, int selectedId) {
        // The scroll value is read before the categories HTML is replaced and restored afterwards,
        // so the column keeps its place when a selection changes.
        int value = scrollPane.getVerticalScrollBar().getValue();

        categoriesPane.setBackground(resolveBackLinkBackground());
        categoriesPane.setText(builder.getCategoriesHtml(selectedId));

        setScrollPosition(value);
    }

    private JScrollPane createContentPanel() {
        SecondLevelStyle style = new SecondLevelStyle(owner);
        // Category links carry the subcategory id as their target. Integer.parseInt throws on any
        // target that is not a number.
        HyperlinkListener categoryListener = WebUtils.createLinkClickHandler(clickedLink -> {
            int id = Integer.parseInt(clickedLink);
            subcategoryCallback.accept(id);

            // Only the categories HTML is rebuilt, with the clicked id highlighted. The instrument
            // pane and the selectedId field are left as they are.
            updateCategories(new SecondLevelHtml(owner, category, instruments), id);
        });
        HyperlinkListener instrumentListener = WebUtils.createLinkClickHandler(clickedLink -> {
            int id = Integer.parseInt(clickedLink);
            // Instrument links carry the index into the full sorted list, not the position on the
            // current page, so the lookup needs no page offset.
            instrumentCallback.accept(instruments.get(id));
        });

        categoriesPane = createTextPane(style.getCategoriesStyle(), categoryListener);
        instrumentsPane = createTextPane(style.getInstrumentsStyle(), instrumentListener);
        pagesPanel = new PagesPanel(instrumentsPane, this::pageChanged, owner, style.getPagesStyle());
        // The thickness scales with font size, and the border is drawn only along the bottom edge
        // of the categories pane.
        int borderSize = owner.getFontSizeConverter().convertFontSizeToPixels(BORDER_THICKNESS_MULTIPLIER);
        MatteBorder border = BorderFactory.createMatteBorder(0, 0, borderSize, 0,
            owner.getFredLaf().getMainBackgroundColor());
        categoriesPane.setBorder(border);

        createBackPanel(style.getBackLinkStyle());

        // The back row sits at the top, categories in the middle and the pages panel at the
        // bottom. instrumentsPane is not added here; it is handed to PagesPanel.
        ScrollablePanel scrollablePanel = new ScrollablePanel(new BorderLayout(), false, true);
        scrollablePanel.add(backPanel, BorderLayout.NORTH);
        scrollablePanel.add(categoriesPane, BorderLayout.CENTER);
        scrollablePanel.add(pagesPanel, BorderLayout.SOUTH);
        scrollPane = new JScrollPane(scrollablePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        FredUiUtils.addKeyboardScrolling(scrollPane);

        return scrollPane;
    }

    private void pageChanged(int page) {
        updateInstruments(page);
        // A new page always starts scrolled to the top, unlike a category click, which keeps the
        // scroll position.
        setScrollPosition(0);
    }

    private void createBackPanel(StyleSheet backButtonStyle) {
        // The link text and the button both run the same back callback.
        HyperlinkListener backLinkListener = WebUtils.createLinkClickHandler(clickedLink -> backCallback.run());
        backLink = createTextPane(backButtonStyle, backLinkListener);

        backPanel = new JPanel(new BorderLayout());
        backPanel.setVisible(backLinkVisible);
        backButton = FredUiUtils.createBackButton(owner, e -> backCallback.run());
        backPanel.add(backButton, BorderLayout.WEST);
        backPanel.add(backLink, BorderLayout.CENTER);
    }

    private JTextPane createTextPane(StyleSheet css, HyperlinkListener listener) {
        JTextPane p = FredUiUtils.createHtmlTextPane();
        WebUtils.applyStyles(p, css);
        LinkHighlighter.HighlightingSettings settings = new LinkHighlighter.HighlightingSettings(
            owner.getFredLaf().getHighlightTextColor(),
            owner.getFredLaf().getHoverTextColor(),
            false
        );
        LinkHighlighter.addLinkHighlighting(p, settings);
        p.addHyperlinkListener(listener);

        return p;
    }

    /**
     * Categories with subcategories use the two second-level colours. A leaf category uses the
     * main background for the column, the panes and the back row alike.
     */
    private Color resolvePanelBackground() {
        if (hasSubcategories(category)) {
            return owner.getFredLaf().getSecondLevelInstrumentsBackground();
        } else {
            return owner.getFredLaf().getMainBackgroundColor();
        }
    }

    private Color resolveBackLinkBackground() {
        if (hasSubcategories(category)) {
            return owner.getFredLaf().getSecondLevelCategoriesBackground();
        } else {
            return owner.getFredLaf().getMainBackgroundColor();
        }
    }

    private static boolean hasSubcategories(FredCategory category) {
        return !category.getSubcategories().isEmpty();
    }

    /**
     * Empty until update has set a category. The scroll value is read from the live scroll bar at
     * the time of the call.
     */
    Optional<FredPanelsState.SecondLevelColumnState> getState() {
        return Optional.ofNullable(category)
                .map(this::getState);
    }

    private FredPanelsState.SecondLevelColumnState getState(FredCategory category) {
        return new FredPanelsState.SecondLevelColumnState(category.getId(), getScrollPosition(), currentPage);
    }

    Optional<String> getCategoryName() {
        return category == null ? Optional.empty() : Optional.of(category.getDescription());
    }
}
