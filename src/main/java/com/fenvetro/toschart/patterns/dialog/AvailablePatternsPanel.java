/*
 * Dialog section that offers patterns to add, in three tabs: classic, candlestick and Fibonacci.
 * Each tab gets its own add callback. The classic and Fibonacci tabs are generic lists built from
 * every constant of their enum, each with its own web-reference route. Before any tab is built,
 * user-defined studies are initialized for the chart. The parent dialog forwards two events:
 * displayedPatternsChanged reaches only the two generic tabs, and onDispose reaches only the
 * candlestick tab. createButtonsPanel is a shared helper that lays out the button rows of the
 * tabs.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.elstudies.PublicMorozovClassLoader;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.ClassicPatternName;
import com.fenvetro.toschart.patterns.model.FibonacciPatternName;
import com.fenvetro.toschart.widgets.DialogSectionHeaderBuilder;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.EnumSet;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

class AvailablePatternsPanel extends JPanel {

    /**
     * Package-visible so the generic tab can label its "Add selected" button with the same text.
     */
    static final String ADD_SELECTED = LocalizerHook.getString_u("toschart.patterns.dialog.AvailablePatternsPanel.AddSelectedButton",
            "Add selected");
    /**
     * Used both as the button row's vertical gap and as the width of the strut between buttons.
     */
    private static final int BUTTONS_VGAP = 5;
    private static final String AVAILABLE_PATTERNS_LABEL = LocalizerHook.getString_u("toschart.patterns.dialog.AvailablePatternsPanel.AvailablePatternsLabel",
            "Available patterns");
    private static final String CLASSIC_TAB_LABEL = LocalizerHook.getString_u("toschart.patterns.dialog.AvailablePatternsPanel.ClassicTabLabel",
            "Classic");
    private static final String CANDLESTICK_TAB_LABEL = LocalizerHook.getString_u(
            "toschart.patterns.dialog.AvailablePatternsPanel.CandlestickTabLabel",
            "Candlestick");
    private static final String FIBONACCI_TAB_LABEL = LocalizerHook.getString_u(
            "toschart.patterns.dialog.AvailablePatternsPanel.FibonacciTabLabel",
            "Fibonacci");

    private final AvailableCandlestickPatterns candlestickTab;
    private final AvailableGenericPatterns<ClassicPatternName> classicTab;
    private final AvailableGenericPatterns<FibonacciPatternName> fibonacciTab;

    public AvailablePatternsPanel(final SelectPatternsDialog parent, final String url,
                                  final PatternsLafOwner lafOwner,
                                  final Chart chart,
                                  AddCallback<ThinkscriptBasedIndicator> candlestickCallback,
                                  AddCallback<ClassicPatternName> patternsCallback,
                                  AddCallback<FibonacciPatternName> fibonacciCallback) {
        super(new BorderLayout());

        // initialized once here for all tabs
        PublicMorozovClassLoader.initUserDefinedStudies(chart);

        DialogSectionHeaderBuilder headerBuilder = lafOwner.getDialogComponentFactory().createSectionHeaderBuilder();
        add(headerBuilder.withTitle(AVAILABLE_PATTERNS_LABEL).build(), BorderLayout.NORTH);

        // Every ClassicPatternName constant is offered; the route string is combined with the URL
        // and pattern name to build hint links.
        classicTab = new AvailableGenericPatterns<>(url, "Classic-Patterns/",
                lafOwner, patternsCallback, EnumSet.allOf(ClassicPatternName.class));

        candlestickTab = new AvailableCandlestickPatterns(parent, url, lafOwner, chart, candlestickCallback);
        // Every FibonacciPatternName constant is offered, under its own route.
        fibonacciTab = new AvailableGenericPatterns<>(url, "Fibonacci-Patterns/",
                lafOwner,fibonacciCallback, EnumSet.allOf(FibonacciPatternName.class));


        // Tabs are added in the order Classic, Candlestick, Fibonacci, which is the order the user
        // sees.
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab(CLASSIC_TAB_LABEL, classicTab);
        tabbedPane.addTab(CANDLESTICK_TAB_LABEL, candlestickTab);
        tabbedPane.addTab(FIBONACCI_TAB_LABEL, fibonacciTab);

        add(tabbedPane, BorderLayout.WEST);
    }

    /**
     * The candlestick tab is not refreshed here; only the two generic tabs have this hook.
     */
    void displayedPatternsChanged() {
        classicTab.displayedPatternsChanged();
        fibonacciTab.displayedPatternsChanged();
    }

    /**
     * Only the candlestick tab receives the dispose notice.
     */
    void onDispose() {
        candlestickTab.onDispose();
    }

    /**
     * A strut goes between buttons but not before the first, e.g. three buttons give b0, strut,
     * b1, strut, b2; no buttons give an empty panel.
     */
    static JPanel createButtonsPanel(JButton... buttons) {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, BUTTONS_VGAP));
        for (int i = 0; i < buttons.length; ++i) {
            if (i != 0)
                panel.add(Box.createHorizontalStrut(BUTTONS_VGAP));

            panel.add(buttons[i]);
        }
        return panel;
    }

}
