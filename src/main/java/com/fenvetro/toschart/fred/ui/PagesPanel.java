/*
 * Wraps a content panel between two identical pagination bars above and below it. The bars appear
 * only when the data source holds more than one page of items. Both bars show the same HTML from
 * PaginationHtmlBuilder. A page link click is parsed to a number, reported to the callback, and
 * then both bars are rebuilt with that page selected. init must be called with the data size
 * first, since rebuilding after a click uses the stored size.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.toschart.LinkHighlighter;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.widgets.popup.WebUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NotNull;

class PagesPanel extends JPanel {

    /**
     * Page size shared with PaginationHtmlBuilder, which uses it to compute the page count.
     */
    public static final int INSTRUMENTS_PER_PAGE = 50;

    public static final int FIRST_PAGE = 1;

    private final Consumer<Integer> pageClickCallback;

    private final FredPanelLafOwner owner;

    private final JTextPane topPagesPanel;

    private final JTextPane bottomPagesPanel;

    /**
     * Size from the last init call; handlePageClick reuses it to rebuild the bars.
     */
    private int dataSourceSize;

    PagesPanel(@NotNull JComponent contentPanel, @NotNull Consumer<Integer> pageClickCallback,
            @NotNull FredPanelLafOwner owner, @NotNull StyleSheet css) {
        super(new BorderLayout());

        this.pageClickCallback = pageClickCallback;
        this.owner = owner;

        topPagesPanel = createTextPane(css, WebUtils.createLinkClickHandler(this::handlePageClick));
        bottomPagesPanel = createTextPane(css, WebUtils.createLinkClickHandler(this::handlePageClick));

        topPagesPanel.setVisible(false);
        bottomPagesPanel.setVisible(false);

        add(topPagesPanel, BorderLayout.NORTH);
        add(contentPanel, BorderLayout.CENTER);
        add(bottomPagesPanel, BorderLayout.SOUTH);
    }

    void init(int dataSourceSize) {
        init(dataSourceSize, FIRST_PAGE);
    }

    /**
     * With 50 items the bars are hidden; with 51 they show two pages. While hidden the HTML is not
     * rebuilt, so old text stays in the invisible panes.
     */
    void init(int dataSourceSize, int pageNumber) {
        this.dataSourceSize = dataSourceSize;

        boolean shouldBeVisible = dataSourceSize > INSTRUMENTS_PER_PAGE;
        topPagesPanel.setVisible(shouldBeVisible);
        bottomPagesPanel.setVisible(shouldBeVisible);

        if (shouldBeVisible) {
            updatePagesPanels(pageNumber);
        }
    }

    /**
     * Link targets are bare page numbers, so parseInt gets, for example, "3". The callback runs
     * before the bars are redrawn with that page selected.
     */
    private void handlePageClick(String clickedLink) {
        int pageNumber = Integer.parseInt(clickedLink);

        pageClickCallback.accept(pageNumber);

        updatePagesPanels(pageNumber);
    }

    private void updatePagesPanels(int pageNumber) {
        String html = PaginationHtmlBuilder.buildHtml(pageNumber, dataSourceSize);
        topPagesPanel.setText(html);
        bottomPagesPanel.setText(html);
    }

    /**
     * Each pane gets its own listener instance from the constructor, so both bars react to clicks.
     */
    private JTextPane createTextPane(StyleSheet css, HyperlinkListener listener) {
        JTextPane textPane = FredUiUtils.createHtmlTextPane();
        WebUtils.applyStyles(textPane, css);

        LinkHighlighter.HighlightingSettings settings = new LinkHighlighter.HighlightingSettings(owner.getFredLaf().getPageLinkColor(), owner.getFredLaf().getHighlightTextColor(), true);
        LinkHighlighter.addLinkHighlighting(textPane, settings);

        textPane.addHyperlinkListener(listener);
        return textPane;
    }

    /**
     * Both text panes are set as well as the panel, because each pane paints its own background.
     */
    void updateBackground(Color bg) {
        setBackground(bg);
        topPagesPanel.setBackground(bg);
        bottomPagesPanel.setBackground(bg);
    }
}
