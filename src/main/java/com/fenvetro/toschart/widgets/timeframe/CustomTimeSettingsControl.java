/*
 * Holds the controls of a custom time-frame editor with two mutually exclusive modes: a from-to
 * interval of dates or years, and an up-to-now range. Each mode is an IntervalSelection that is
 * enabled only while its radio button is selected. The aggregation period combo and slider mirror
 * each other, and whenever the mode or interval changes, AggregationPeriodControlsUpdater adjusts
 * them to the selected range and the mode-limited periods. getTimeFrame reads the range and till
 * time from the active selection plus the combo's period; setTimeFrame picks the mode from the
 * till time and pushes the values back in. Subclasses supply the layout through createView.
 */
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.control.ChartRangeHelper;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.widgets.AdjustedDateSelector;
import com.fenvetro.toschart.widgets.DateSelector;
import com.fenvetro.toschart.widgets.timeframe.aggregationperiodcombo.TimeAggregationPeriodCombo;
import com.fenvetro.toschart.widgets.timeframe.aggregationperiodslider.TimeSlider;
import com.fenvetro.util.Pair;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Year;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.jetbrains.annotations.NotNull;

public abstract class CustomTimeSettingsControl {

    protected static final String TO_LABEL =
        LocalizerHook.getString_u(
            "toschart.control.settingsdialog.timeframe.widgets.CustomTimeSettingsControl.ToLabel",
            "To:");

    private static final String UP_TO_TODAY_LABEL =
        LocalizerHook.getString_u(
            "toschart.control.settingsdialog.timeframe.widgets.CustomTimeSettingsControl.UpToTodayLabel",
            "Up to today:");

    /**
     * In yearly mode %d is replaced with the current year's number in the constructor.
     */
    private static final String UP_TO_YEAR_LABEL_TEMPLATE =
        LocalizerHook.getString_u(
            "toschart.control.settingsdialog.timeframe.widgets.CustomTimeSettingsControl.UpToYearLabelTemplate",
            "Up to %d:");

    private static final String FROM_LABEL =
        LocalizerHook.getString_u(
            "toschart.control.settingsdialog.timeframe.widgets.CustomTimeSettingsControl.FromLabel",
            "From:");

    private final FontSizeConverterOwner fontSizeConverterOwner;
    /**
     * Built in the field initializer because its label is fixed; the other radio button's label
     * depends on isYearlySettings and is set in the constructor.
     */
    private final JRadioButton fromToRadioButton = createRadioButton(FROM_LABEL);
    private final JRadioButton upToNowRadioButton;
    private final IntervalSelection fromToSelection;
    private final CustomRangeChooser upToNowSelection;
    private final TimeAggregationPeriodCombo periodCombo;
    private final DateSelector startFromToSelector;
    private final DateSelector endFromToSelector;
    private final TimeSlider slider;
    /**
     * A copy of the constructor argument, so later changes to the caller's collection do not
     * change which periods are allowed.
     */
    private final Collection<ChartAggregationPeriod> modeLimitedAggregations;

    /**
     * Stays null until the first getView call, which calls createView exactly once.
     */
    private JPanel view; // lazy view creation

    protected <L extends ComponentFactoryOwner & FontSizeConverterOwner> CustomTimeSettingsControl(
        @NotNull L laf, @NotNull TimeZone timeZone, boolean isYearlySettings, @NotNull List<ChartRange> availableRanges,
        int maxRangeLengthInYears, @NotNull Collection<ChartAggregationPeriod> limitedAggregations)
    {
        this.fontSizeConverterOwner = laf;
        this.periodCombo = new TimeAggregationPeriodCombo(laf);
        // The combo is editable only while an intraday period is selected; an empty selection
        // leaves the editable state unchanged.
        this.periodCombo.addActionListener(e -> {
            if (periodCombo.getSelectedItem() != null) {
                periodCombo.setEditable(periodCombo.getSelectedItem().isIntraday());
            }
        });

        // Year.now() here uses the system default zone, not the timeZone argument.
        String upToNowLabel = isYearlySettings ? String.format(UP_TO_YEAR_LABEL_TEMPLATE, Year.now().getValue()) : UP_TO_TODAY_LABEL;
        this.upToNowRadioButton = createRadioButton(upToNowLabel);
        this.upToNowSelection = new CustomRangeChooser(laf, availableRanges, maxRangeLengthInYears);

        // Yearly mode uses year pickers, from last year to this year; otherwise date pickers run
        // from the start of the current year to the end of today in the given zone.
        Pair<DateSelector, DateSelector> fromToSelectors = isYearlySettings ?
            createFromYearToYearSelection(laf) : createFromDateToDateSelection(laf, timeZone);
        this.startFromToSelector = fromToSelectors.getFirst();
        this.endFromToSelector = fromToSelectors.getSecond();

        this.fromToSelection =
            new FromToIntervalSelection(startFromToSelector, endFromToSelector, isYearlySettings, laf, maxRangeLengthInYears);
        this.slider = new TimeSlider(ChartAggregationPeriod.MIN1, ChartRangeHelper.MAX_INTRADAY_PERIOD, true);

        // ArrayList's constructor copies the elements.
        this.modeLimitedAggregations = new ArrayList<>(limitedAggregations);

        // Listeners go in first, so selecting the default radio button in initDefaults already
        // fires its item listener.
        initSelectors();
        initDefaults();
    }


    private static JRadioButton createRadioButton(String title) {
        JRadioButton radioButton = new JRadioButton(title);
        radioButton.setFocusPainted(false);
        return radioButton;
    }


    private static <L extends FontSizeConverterOwner & ComponentFactoryOwner> Pair<DateSelector, DateSelector> createFromYearToYearSelection(L laf) {
        DateSelector from = new YearSelector(Year.now().minusYears(1), YearSelector.Mode.YEAR_START, laf);
        DateSelector to = new YearSelector(Year.now(), YearSelector.Mode.YEAR_END, laf);
        return new Pair<>(from, to);
    }


    private static <L extends FontSizeConverterOwner & ComponentFactoryOwner> Pair<DateSelector, DateSelector> createFromDateToDateSelection(L laf, TimeZone timeZone) {
        ZoneId zoneId = timeZone.toZoneId();
        // Midnight on the first day of the current year in zoneId, as epoch milliseconds.
        long yearStart = Year.now(zoneId).atDay(1).atStartOfDay(zoneId).toInstant().toEpochMilli();
        ComponentFactory componentFactory = laf.getComponentFactory();
        DateSelector from = componentFactory.createDateSelector(yearStart, timeZone, false);
        // LocalTime.MAX is 23:59:59.999999999, so this is the last millisecond of today in zoneId.
        long dayEnd = LocalDate.now(zoneId).atTime(LocalTime.MAX).atZone(zoneId).toInstant().toEpochMilli();
        DateSelector to = componentFactory.createDateSelector(dayEnd, timeZone, true);
        return new Pair<>(
            new AdjustedDateSelector(from, LocalTime.MIDNIGHT, zoneId),
            new AdjustedDateSelector(to, LocalTime.MAX, zoneId));
    }


    public TimeFrame getTimeFrame() {
        // The assert only runs when assertions are enabled; without them a null selection fails at
        // getPeriod with a NullPointerException.
        assert periodCombo.getSelectedItem() != null : "Chart range is not selected";
        return TimeFrame.valueOf(getSelectedChartRange(),
                periodCombo.getSelectedItem().getPeriod(),
                getSelectedPanel().getTillTime());
    }

    public boolean validateInput() {
        return getSelectedPanel().validateInput();
    }

    public void setTimeFrame(TimeFrame timeFrame) {
        setTimeFrame(timeFrame.getTimeRange(), ChartAggregationPeriod.create(timeFrame.getAggregationPeriod()), timeFrame.getTillTime());
    }

    public void setTimeFrame(ChartRange range, ChartAggregationPeriod period, long tillTime) {
        JRadioButton currentRadioButton;
        IntervalSelection currentIntervalSelection;
        // A till time of Long.MAX_VALUE selects up-to-now mode; any other value is a fixed end
        // time and selects from-to mode.
        if (tillTime == Long.MAX_VALUE) {
            currentRadioButton = upToNowRadioButton;
            currentIntervalSelection = upToNowSelection;
        } else {
            currentRadioButton = fromToRadioButton;
            currentIntervalSelection = fromToSelection;
        }
        // Both selections are disabled first, then only the chosen one is enabled before its
        // interval is set.
        enableCustomControls(false, false);
        currentIntervalSelection.enable(true);
        currentIntervalSelection.setInterval(range, tillTime);

        // Selecting the button fires its item listener only if the selection changes, so the
        // allowed periods are refreshed explicitly next; this must come before the period is
        // selected so the combo already fits the new range.
        currentRadioButton.setSelected(true);
        updateAggregationPeriodControls();
        getAggregationPeriodCombo().setSelectedItem(period);
    }

    public JPanel getView() {
        if (view == null) {
            view = createView();
        }
        return view;
    }

    /**
     * Runs on every mode switch and interval update, always against the range of the currently
     * selected mode.
     */
    public void updateAggregationPeriodControls() {
        AggregationPeriodControlsUpdater.updateAggregationPeriodControls(
            periodCombo, true, modeLimitedAggregations, slider, getSelectedChartRange());
    }

    protected abstract JPanel createView();


    protected JRadioButton getFromToOptionButton() {
        return fromToRadioButton;
    }


    protected IntervalSelection getFromToIntervalSelection() {
        return fromToSelection;
    }


    protected JRadioButton getFromNowOptionButton() {
        return upToNowRadioButton;
    }


    protected IntervalSelection getFromNowIntervalSelection() {
        return upToNowSelection;
    }


    protected TimeAggregationPeriodCombo getAggregationPeriodCombo() {
        return periodCombo;
    }


    protected TimeSlider getAggregationPeriodSlider() {
        return slider;
    }


    protected Component getStartFromToSelector() {
        return startFromToSelector.getView();
    }


    protected Component getEndFromToSelector() {
        return endFromToSelector.getView();
    }


    protected FontSizeConverterOwner getFontSizeConverterOwner() {
        return fontSizeConverterOwner;
    }

    private ChartRange getSelectedChartRange() {
        return getSelectedPanel().getChartRange();
    }


    private void initSelectors() {
        // Any edit of either interval refreshes the allowed aggregation periods.
        fromToSelection.addUpdateListener(this::updateAggregationPeriodControls);
        upToNowSelection.addUpdateListener(this::updateAggregationPeriodControls);

        // Only the first component of each selection is watched; when it is removed from its
        // parent hierarchy, its interval is rolled back.
        addListenerToRollback(fromToSelection, fromToSelection.getComponents()[0]);
        addListenerToRollback(upToNowSelection, upToNowSelection.getComponents()[0]);

        // The group makes the two radio buttons mutually exclusive, so each switch fires SELECTED
        // on exactly one of the item listeners below.
        ButtonGroup bg = new ButtonGroup();
        bg.add(upToNowRadioButton);
        bg.add(fromToRadioButton);

        fromToRadioButton.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                enableCustomControls(true, false);
                updateAggregationPeriodControls();
            }
        });

        upToNowRadioButton.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                enableCustomControls(false, true);
                updateAggregationPeriodControls();
            }
        });

        // The combo is made editable before it takes the slider's value; the combo's own action
        // listener then sets the slider to that same value.
        slider.addChangeListener(e -> {
            periodCombo.setEditable(true);
            periodCombo.setSelectedItem(slider.getCurrentValue());
        });

        periodCombo.addActionListener(e -> {
            if (periodCombo.getSelectedItem() != null) {
                slider.setValue(periodCombo.getSelectedItem());
            }
        });
    }


    /**
     * Falls back to from-to whenever up-to-now is not selected.
     */
    private IntervalSelection getSelectedPanel() {
        return upToNowRadioButton.isSelected() ? upToNowSelection : fromToSelection;
    }


    private void enableCustomControls(boolean enableFromTo, boolean enableFromToday) {
        fromToSelection.enable(enableFromTo);
        upToNowSelection.enable(enableFromToday);
    }


    /**
     * The listener runs on updates of either interval and on every combo action, including those
     * that follow slider moves.
     */
    public void addSettingsChangeListener(Runnable changeListener) {
        upToNowSelection.addUpdateListener(changeListener);
        fromToSelection.addUpdateListener(changeListener);
        periodCombo.addActionListener(e -> changeListener.run());
    }


    /**
     * From-to is the default mode, with its selection enabled and the up-to-now selection
     * disabled.
     */
    private void initDefaults() {
        enableCustomControls(true, false);
        fromToRadioButton.setSelected(true);
        updateAggregationPeriodControls();
    }

    /**
     * Only ancestorRemoved acts; the other two callbacks are empty.
     */
    private static void addListenerToRollback(IntervalSelection intervalSelection, JComponent view) {
        view.addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) { }
            
            @Override
            public void ancestorRemoved(AncestorEvent event) {
                intervalSelection.rollbackSelectedInterval();
            }
            
            @Override
            public void ancestorMoved(AncestorEvent event) { }
        });
    }
}
