/*
 * Builds the range picker. A labelled row holds radio buttons for the preset ranges and a Custom
 * button, with a from/to calendar panel beneath them. Preset choices and Custom clicks go through
 * onSelectionChanged, which forwards the range to the caller's consumer and enables the calendar
 * only while Custom is selected. Date edits in the calendar go straight to the consumer as
 * interval ranges, without passing through onSelectionChanged. The static preset map also supplies
 * long and short display names, and any range not in it is named Custom. Both calendarPanel and
 * customRangeButton must be assigned before init, which places them in the layout.
 */
package com.fenvetro.toschart.fred.ui.chart.toppanel;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.fred.dataprovider.range.DurationTimeRange;
import com.fenvetro.toschart.fred.dataprovider.range.InfiniteTimeRange;
import com.fenvetro.toschart.fred.dataprovider.range.IntervalTimeRange;
import com.fenvetro.toschart.fred.dataprovider.range.TimeRange;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.util.Pair;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class TimeRangePanel extends JPanel {
    /**
     * Given in font-size units and converted to pixels by the look-and-feel converter in init.
     */
    private static final int INSET = 1;

    @SuppressWarnings("SpellCheckingInspection")
    private static final String TITLE = LocalizerHook.getString_u(
        "toschart.fred.ui.chart.toppanel.TimeRangePanel.Title", "Range:");
    private static final String CUSTOM_TIME_RANGE_NAME = LocalizerHook.getString_u(
        "toschart.fred.ui.chart.toppanel.TimeRangePanel.CustomTimeRangeName", "Custom");

    /**
     * Insertion order sets the order of the preset buttons. A range gets a preset name only when a
     * map lookup finds it here.
     */
    private static final Map<TimeRange, Pair<String, String>> DEFAULT_TIME_RANGES = new LinkedHashMap<>();

    @SuppressWarnings("SpellCheckingInspection")
    private static final String ONE_YEAR_RANGE_LONG_NAME = LocalizerHook.getString_u(
        "toschart.fred.ui.chart.toppanel.TimeRangePanel.OneYearRangeLongName", "1 year");
    @SuppressWarnings("SpellCheckingInspection")
    private static final String ONE_YEAR_RANGE_SHORT_NAME = LocalizerHook.getString_u(
        "toschart.fred.ui.chart.toppanel.TimeRangePanel.OneYearRangeShortName", "1y");
    @SuppressWarnings("SpellCheckingInspection")
    private static final String FIVE_YEARS_RANGE_LONG_NAME = LocalizerHook.getString_u(
        "toschart.fred.ui.chart.toppanel.TimeRangePanel.FiveYearsRangeLongName", "5 years");
    @SuppressWarnings("SpellCheckingInspection")
    private static final String FIVE_YEARS_RANGE_SHORT_NAME = LocalizerHook.getString_u(
        "toschart.fred.ui.chart.toppanel.TimeRangePanel.FiveYearsRangeShortName", "5yrs");
    @SuppressWarnings("SpellCheckingInspection")
    private static final String TEN_YEARS_RANGE_LONG_NAME = LocalizerHook.getString_u(
        "toschart.fred.ui.chart.toppanel.TimeRangePanel.TenYearsRangeLongName", "10 years");
    @SuppressWarnings("SpellCheckingInspection")
    private static final String TEN_YEARS_RANGE_SHORT_NAME = LocalizerHook.getString_u(
        "toschart.fred.ui.chart.toppanel.TimeRangePanel.TenYearsRangeShortName", "10yrs");
    private static final String MAX_RANGE_LONG_NAME = LocalizerHook.getString_u(
        "toschart.fred.ui.chart.toppanel.TimeRangePanel.MaxRangeLongName", "Max");
    private static final String MAX_RANGE_SHORT_NAME = LocalizerHook.getString_u(
        "toschart.fred.ui.chart.toppanel.TimeRangePanel.MaxRangeShortName", "Max");

    static {
        // The first element of each pair is the long name used on the radio buttons; the second is
        // the short name shown on the top-panel button.
        DEFAULT_TIME_RANGES.put(new DurationTimeRange(1), new Pair<>(ONE_YEAR_RANGE_LONG_NAME, ONE_YEAR_RANGE_SHORT_NAME));
        DEFAULT_TIME_RANGES.put(new DurationTimeRange(5), new Pair<>(FIVE_YEARS_RANGE_LONG_NAME, FIVE_YEARS_RANGE_SHORT_NAME));
        DEFAULT_TIME_RANGES.put(new DurationTimeRange(10), new Pair<>(TEN_YEARS_RANGE_LONG_NAME, TEN_YEARS_RANGE_SHORT_NAME));
        DEFAULT_TIME_RANGES.put(InfiniteTimeRange.INSTANCE, new Pair<>(MAX_RANGE_LONG_NAME, MAX_RANGE_SHORT_NAME));
    }

    private final Consumer<TimeRange> selectionListener;
    private final TimeIntervalPanel calendarPanel;
    private final JRadioButton customRangeButton;
    private final FredLookAndFeel laf;

    public TimeRangePanel(TimeRange initialState, Pair<Long, Long> initialCustomInterval, FredLookAndFeel laf, Consumer<TimeRange> selectionListener) {
        super(new GridBagLayout());
        this.laf = laf;
        this.selectionListener = selectionListener;

        calendarPanel = createCalendarPanel(initialCustomInterval, laf);
        customRangeButton = createCustomRangeButton(initialState);
        // Besides building the layout, init sets the calendar's initial enabled state.
        init(initialState);
    }

    private void onSelectionChanged(TimeRange timeRange) {
        selectionListener.accept(timeRange);
        // The consumer is notified before the calendar's enabled state is updated.
        updateCalendarVisibility();
    }

    private void updateCalendarVisibility() {
        // The calendar is enabled only while Custom is selected, so picking a preset disables the
        // date selectors.
        UiUtils.enableComponents(calendarPanel, customRangeButton.isSelected());
    }

    private TimeIntervalPanel createCalendarPanel(Pair<Long, Long> initialCustomInterval, FredLookAndFeel laf) {
        // Calendar edits reach the consumer directly. They do not change which radio button is
        // selected or the calendar's enabled state.
        return new TimeIntervalPanel(initialCustomInterval, selectionListener::accept, laf);
    }

    private void init(TimeRange initialState) {
        JPanel rightPanel = createRightPanel(initialState);

        List<Pair<? extends JComponent, ? extends JComponent>> rows = Collections.singletonList(
            RowsPanelCreationUtils.createRowWithLabel(TITLE, rightPanel));
        // The INSET of 1 is scaled by the current font size to get a pixel gap.
        int inset = laf.getFontSizeConverter().convertFontSizeToPixels(INSET);
        RowsPanelCreationUtils.addRows(this, rows, inset);
        updateCalendarVisibility();
    }

    private JPanel createRightPanel(TimeRange initialState) {
        RadioButtonsPanel<TimeRange> buttonsPanel = createButtonsPanel(initialState, this::onSelectionChanged);

        JPanel rightPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridy = 0;
        rightPanel.add(buttonsPanel, gbc);
        gbc.gridy = 1;
        rightPanel.add(calendarPanel, gbc);
        return rightPanel;
    }

    private JRadioButton createCustomRangeButton(TimeRange initialState) {
        // Custom starts selected only for an interval range. The calendar's dates come from
        // initialCustomInterval, not from initialState.
        boolean selected = initialState instanceof IntervalTimeRange;
        JRadioButton customRangeButton = new JRadioButton(CUSTOM_TIME_RANGE_NAME, selected);
        // Clicking Custom sends the calendar's current interval. For example, going back to Custom
        // after a preset restores whatever dates the calendar still holds.
        customRangeButton.addActionListener(e -> onSelectionChanged(calendarPanel.getInterval()));
        return customRangeButton;
    }

    private RadioButtonsPanel<TimeRange> createButtonsPanel(TimeRange initialState, Consumer<TimeRange> selectionListener) {
        // The array follows the map's insertion order: 1 year, 5 years, 10 years, Max.
        TimeRange[] defaultTimeRanges = DEFAULT_TIME_RANGES.keySet().toArray(new TimeRange[DEFAULT_TIME_RANGES.size()]);
        RadioButtonsPanel<TimeRange> buttonsPanel = new RadioButtonsPanel<>(defaultTimeRanges, initialState, TimeRangePanel::getLongRangeName,
            selectionListener, laf.getFontSizeConverter());
        // Custom joins the panel after the presets.
        buttonsPanel.addRadioButton(customRangeButton);
        return buttonsPanel;
    }

    private static String getLongRangeName(TimeRange timeRange) {
        return getRangeName(timeRange, pair -> pair.first);
    }

    public static String getShortRangeName(TimeRange timeRange) {
        return getRangeName(timeRange, pair -> pair.second);
    }

    private static String getRangeName(TimeRange timeRange, Function<Pair<String, String>, String> nameChooser) {
        Pair<String, String> defaultNames = DEFAULT_TIME_RANGES.get(timeRange);
        // Any range not among the presets, such as an interval range, gets Custom as both its long
        // and its short name.
        return defaultNames == null ? CUSTOM_TIME_RANGE_NAME : nameChooser.apply(defaultNames);
    }
}
