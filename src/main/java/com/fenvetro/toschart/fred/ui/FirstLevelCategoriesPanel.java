/*
 * Shows the top level of the category tree as up to four balanced columns of links, with a
 * disclaimer below, inside a vertical scroll pane. The constructor only places the stub component
 * and defers the rest to the Swing event queue. There the stub is set to waiting and the root
 * category, id 0, is requested. When the request completes, its handler runs on the Swing
 * executor, clears the stub, and either reports an error or builds the columns from the root's
 * subcategories. Clicking any link turns its href into an integer and passes it to the caller's
 * callback.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.tos.data.fred.FredCategory;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.runtime.ChartDataState;
import com.fenvetro.toschart.fred.dataprovider.CategoryProvider;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.stub.api.StubComponentProvider;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.util.Pair;
import com.fenvetro.toschart.widgets.popup.WebUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NotNull;

class FirstLevelCategoriesPanel extends JPanel {
    /**
     * Also the number of slots handed to SplitPanel; calcColumnsIntervals is written for exactly
     * this many groups.
     */
    static final int MAX_COLUMN_COUNT = 4;
    private static final float DISCLAIMER_BORDER = 0.5f;
    private static final String DISCLAIMER_TEXT = LocalizerHook.getString_u("toschart.fred.ui.FirstLevelCategoriesPanel.Disclaimer",
            "<html>This product uses the FRED" + "<sup>" + "\u00ae" + "</sup" + ">" + " API but is not " +
                    "endorsed or certified by the Federal Reserve Bank of St. Louis.</html>");
    /**
     * Pixels scrolled per unit increment of the vertical scroll bar.
     */
    private static final int MOUSE_SCROLL_INCREMENT = 15;

    private final FredPanelLafOwner lafOwner;
    private final HyperlinkListener hyperlinkListener;

    public FirstLevelCategoriesPanel(CategoryProvider categoryProvider, StubComponentProvider stubComponentProvider,
                                     FredPanelLafOwner lafOwner, Consumer<Integer> callback) {
        super(new BorderLayout());
        Objects.requireNonNull(categoryProvider);
        Objects.requireNonNull(callback);
        this.lafOwner = Objects.requireNonNull(lafOwner);
        // Each column link's href is a category id, so clickedLink is parsed back to an Integer
        // before it reaches the callback.
        hyperlinkListener = WebUtils.createLinkClickHandler(clickedLink -> callback.accept(Integer.valueOf(clickedLink)));
        add(stubComponentProvider.getStubComponent());
        // Deferring to the event queue lets the constructor return before the request is sent;
        // meanwhile the stub is switched to its waiting state.
        SwingUtilities.invokeLater(() -> {
            stubComponentProvider.dataStateChanged(ChartDataState.waitingForData(""));
            CompletableFuture<FredCategory> future = categoryProvider.requestCategory(0);
            // Runs on both success and failure. In both cases the stub is switched to hasData and
            // then removed by removeAll, so it does not stay above the result or the error.
            future.whenCompleteAsync((category, throwable) -> {
                stubComponentProvider.dataStateChanged(ChartDataState.hasData());
                removeAll();
                if (throwable != null) {
                    // Nothing is added back after removeAll, so on failure this panel stays empty
                    // and the error is shown relative to its parent.
                    FredUiUtils.showError(getParent());
                } else {
                    init(category);
                    // revalidate and repaint are needed because the children are replaced after
                    // the panel may already be on screen.
                    revalidate();
                    repaint();
                }
            }, UiUtils.SWING_EXECUTOR);
        });
    }

    private void init(FredCategory root) {
        // Top categories follow the fixed ranking in FirstLevelCategoryComparator, and ids it does
        // not know sort last.
        List<FredCategory> categories = root.getSubcategories().stream()
                .sorted(FirstLevelCategoryComparator::compare).collect(Collectors.toList());
        setBackground(lafOwner.getFredLaf().getMainBackgroundColor());
        // Returns four [start, end) index pairs into categories, chosen so that the subcategory
        // totals of the columns are as even as possible.
        List<Pair<Integer, Integer>> intervals = calcColumnsIntervals(categories);

        JComponent[] components = new JComponent[MAX_COLUMN_COUNT];
        for (int i = 0; i < MAX_COLUMN_COUNT; i++) {
            if (i < intervals.size()) {
                Pair<Integer,Integer> interval = intervals.get(i);
                // subList is a view of the sorted list, so the columns share its backing storage
                // rather than holding copies.
                components[i] = new FirstLevelCategoriesColumn(lafOwner, hyperlinkListener,
                        categories.subList(interval.first, interval.second));
            } else {
                components[i] = new JPanel();
            }
        }

        SplitPanel splitPanel = new SplitPanel(lafOwner.getFontSizeConverter(), components);
        JPanel disclaimerPanel = createDisclaimerPanel();
        //the content reports the combined height of the columns and the disclaimer, so the scroll pane
        //can show all of it; the width is left to the viewport

        JPanel fredContent = new JPanel(new BorderLayout()) {
            @Override
            public Dimension getPreferredSize() {
                int height = (int) (splitPanel.getPreferredSize().getHeight() + disclaimerPanel.getPreferredSize().getHeight());
                return new Dimension(1, height);
            }
        };

        fredContent.add(splitPanel, BorderLayout.NORTH);
        fredContent.add(disclaimerPanel, BorderLayout.SOUTH);
        // Horizontal scrolling is off and fredContent reports a width of 1, so the viewport
        // stretches the view to its own width and only vertical scrolling happens.
        JScrollPane scrollPane = new JScrollPane(fredContent, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getVerticalScrollBar().setUnitIncrement(MOUSE_SCROLL_INCREMENT);
        add(scrollPane, BorderLayout.CENTER);
    }

    @NotNull
    private JPanel createDisclaimerPanel() {
        // The layout is set after construction because BoxLayout needs a reference to the panel it
        // lays out.
        JPanel disclaimerPanel = new JPanel(null);
        disclaimerPanel.setLayout(new BoxLayout(disclaimerPanel, BoxLayout.X_AXIS));
        JLabel label = new JLabel(DISCLAIMER_TEXT);
        label.setBorder(lafOwner.getBorderFactory().createEmptyBorder(DISCLAIMER_BORDER));
        label.setFont(lafOwner.getFontLookAndFeel().getFont());
        label.setForeground(lafOwner.getFredLaf().getDisclaimerColor());
        label.setHorizontalAlignment(SwingConstants.CENTER);
        disclaimerPanel.add(label);
        return disclaimerPanel;
    }

    /**
     * Splits the categories into four contiguous groups, weighting each category by its
     * subcategory count, so that the spread between the largest and the smallest group total is
     * minimal. For counts [5,3,4,2,6], the best split is [5],[3],[4,2],[6], with totals 5,3,6,6
     * and a spread of 3. That split gives bounds 1,2,4 and the intervals (0,1),(1,2),(2,4),(4,5).
     */
    private static List<Pair<Integer, Integer>> calcColumnsIntervals(List<FredCategory> categories) {
        List<Pair<Integer, Integer>> intervals = new ArrayList<>(MAX_COLUMN_COUNT);
        // Each category weighs as much as the links it adds to its column, which is its number of
        // subcategories.
        int[] subcategoriesCounts = categories.stream().mapToInt(c -> c.getSubcategories().size()).toArray();
        int size = subcategoriesCounts.length;
        int diff = Integer.MAX_VALUE;
        int bound1 = 0, bound2 = 0, bound3 = 0;
        int s1 = 0, s2, s3, s4;

        // Every split into four non-empty groups is tried. The sums s1 to s3 grow as their
        // boundary index advances, so no group is summed again from scratch.
        for (int c1 = 0; c1 < size - 3; c1++) { //c1 is last item of the first group
            s1 += subcategoriesCounts[c1];

            s2 = 0;
            for (int c2 = c1 + 1; c2 < size - 2; c2++) { //c2 is last item of the second group
                s2 += subcategoriesCounts[c2];

                s3 = 0;
                for (int c3 = c2 + 1; c3 < size - 1; c3++) { //c3 is last item of the third group
                    s3 += subcategoriesCounts[c3];

                    s4 = 0;
                    for (int c4 = c3 + 1; c4 < size; c4++) {
                        //c4 is last item of the fourth group, i.e. last item of all categories
                        s4 += subcategoriesCounts[c4];
                        // s4 must cover everything after c3, so only the pass that reaches the
                        // last index is scored; the earlier passes just accumulate.
                        if (c4 != size - 1) {
                            continue;
                        }
                        int newDiff = Math.max(Math.max(s1, s2), Math.max(s3, s4))
                                -  Math.min(Math.min(s1, s2), Math.min(s3, s4));
                        // The strict comparison keeps the first best split found when several
                        // splits tie.
                        if (newDiff < diff) {
                            diff = newDiff;
                            bound1 = c1 + 1;
                            bound2 = c2 + 1;
                            bound3 = c3 + 1;
                        }
                    }
                }
            }
        }

        // With fewer than four categories the loops never run and every bound stays 0, so all
        // categories land in the last interval.
        intervals.add(new Pair<>(0, bound1));
        intervals.add(new Pair<>(bound1, bound2));
        intervals.add(new Pair<>(bound2, bound3));
        intervals.add(new Pair<>(bound3, size));
        return intervals;
    }
}
