/*
 * Groups a chart-range combo, an aggregation-period combo and an aggregation-period slider into
 * one control in which the period combo and the slider mirror each other. The time factories add a
 * range listener that calls AggregationPeriodControlsUpdater, so the period combo and slider are
 * refreshed for each selected range. The tick factory uses tick ranges and a tick slider and adds
 * no such listener. The constructor attaches the combo–slider listeners before selecting index 0
 * in both combos, so those first selections can reach the listeners. Callers read and write the
 * range/period pair through setTimeFrame and getTimeFrame, and subscribe to changes through
 * addSettingsChangeListener.
 */
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.gui.widgets.PseudoLogarithmicSlider;
import com.fenvetro.toschart.control.ChartRangeHelper;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.widgets.timeframe.aggregationperiodcombo.AggregationPeriodCombo;
import com.fenvetro.toschart.widgets.timeframe.aggregationperiodcombo.TickAggregationPeriodCombo;
import com.fenvetro.toschart.widgets.timeframe.aggregationperiodcombo.TimeAggregationPeriodCombo;
import com.fenvetro.toschart.widgets.timeframe.aggregationperiodslider.TickSlider;
import com.fenvetro.toschart.widgets.timeframe.aggregationperiodslider.TimeSlider;
import com.fenvetro.util.Pair;

import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class TimeFrameSettingsControl<T> {
    private final ChartRangeCombo chartRangeSelector;
    private final AggregationPeriodCombo<T> aggregationPeriodSelector;
    private final PseudoLogarithmicSlider<T> aggregationPeriodSlider;
    /**
     * Written into the period combo's editable flag on every slider change, just before the
     * slider's value is selected in the combo.
     */
    private final boolean periodsAreEditable;

    protected TimeFrameSettingsControl(ChartRangeCombo chartRangeSelector, AggregationPeriodCombo<T> aggregationPeriodSelector, boolean periodsAreEditable, PseudoLogarithmicSlider<T> aggregationPeriodSlider) {
        this.chartRangeSelector = chartRangeSelector;
        this.aggregationPeriodSelector = aggregationPeriodSelector;
        this.aggregationPeriodSlider = aggregationPeriodSlider;
        this.periodsAreEditable = periodsAreEditable;
        // Listeners go in before the index-0 selections below, so those selections can push the
        // first period into the slider.
        initTwoWayAggregationListeners();
        chartRangeSelector.setSelectedIndex(0);
        aggregationPeriodSelector.setSelectedIndex(0);
    }

    public static TimeFrameSettingsControl<ChartAggregationPeriod> createTimeControl(Collection<ChartRange> availableRanges,
                                                                                     ComponentFactoryOwner componentFactoryOwner) {
        return createTimeControl(availableRanges, componentFactoryOwner, false);
    }

    public static TimeFrameSettingsControl<ChartAggregationPeriod> createTimeControl(Collection<ChartRange> availableRanges,
                                                                                     ComponentFactoryOwner componentFactoryOwner,
                                                                                     boolean hideCustomRangeNames) {
        // Passes an empty allowed-periods collection and editable periods to the full overload.
        return createTimeControl(availableRanges, componentFactoryOwner, hideCustomRangeNames, Collections.emptyList(), true);
    }

    @NotNull
    public static TimeFrameSettingsControl<ChartAggregationPeriod> createTimeControl(@NotNull Collection<ChartRange> availableRanges,
                                                                                     @NotNull ComponentFactoryOwner componentFactoryOwner,
                                                                                     boolean hideCustomRangeNames,
                                                                                     @NotNull Collection<ChartAggregationPeriod> allowedPeriods,
                                                                                     boolean periodsAreEditable) {
        ChartRangeCombo chartRangeSelector = hideCustomRangeNames ?
                ChartRangeCombo.createWithNameSubstitutionForCustom(availableRanges) :
                ChartRangeCombo.create(availableRanges);
        TimeAggregationPeriodCombo periodCombo = new TimeAggregationPeriodCombo(componentFactoryOwner);
        if (periodsAreEditable) {
            // Only when periods are editable: the combo becomes editable for intraday periods and
            // read-only for other periods, and a null selection leaves the flag unchanged.
            periodCombo.addActionListener(e -> {
                if (periodCombo.getSelectedItem() != null) {
                    periodCombo.setEditable(periodCombo.getSelectedItem().isIntraday());
                }
            });
        }
        // The time slider runs from one minute up to the largest intraday period that
        // ChartRangeHelper defines.
        TimeSlider periodSlider = new TimeSlider(ChartAggregationPeriod.MIN1, ChartRangeHelper.MAX_INTRADAY_PERIOD);
        // Registered before the constructor selects the first range, so every range selection,
        // including that first one, reruns the updater with the allowed periods and the new range.
        chartRangeSelector.addActionListener(e ->
                AggregationPeriodControlsUpdater.updateAggregationPeriodControls(periodCombo, periodsAreEditable, allowedPeriods, periodSlider, chartRangeSelector.getSelectedItem()));
        return new TimeFrameSettingsControl<>(chartRangeSelector, periodCombo, periodsAreEditable, periodSlider);
    }

    public static TimeFrameSettingsControl<ChartAggregationPeriod> createTickControl(ComponentFactoryOwner componentFactoryOwner) {
        // The tick variant always has editable periods, uses tick intraday ranges, and has no
        // range-driven period updater.
        return new TimeFrameSettingsControl<>(ChartRangeCombo.create(ChartRangeHelper.getTickIntradayRanges()), new TickAggregationPeriodCombo(componentFactoryOwner), true, new TickSlider());
    }

    public JComponent getRangeCombo() {
        return chartRangeSelector;
    }

    public JComponent getAggregationPeriodCombo() {
        return aggregationPeriodSelector;
    }

    public JComponent getAggregationPeriodSlider() {
        return aggregationPeriodSlider;
    }

    /**
     * One listener instance goes on both combos, so the returned Closeable can remove exactly that
     * instance from each of them.
     */
    public Closeable addSettingsChangeListener(Runnable settingsChangeListener) {
        ActionListener listener = e -> settingsChangeListener.run();
        chartRangeSelector.addActionListener(listener);
        aggregationPeriodSelector.addActionListener(listener);
        return () -> {
            chartRangeSelector.removeActionListener(listener);
            aggregationPeriodSelector.removeActionListener(listener);
        };
    }

    /**
     * The range is set first because, in the time variant, selecting a range reruns the period
     * updater, and that could otherwise change the period set afterwards.
     */
    public void setTimeFrame(ChartRange range, T aggregationPeriod) {
        chartRangeSelector.setSelectedItem(range);
        aggregationPeriodSelector.setSelectedItem(aggregationPeriod);
    }

    public Pair<ChartRange, T> getTimeFrame() {
        ChartRange selectedRange = chartRangeSelector.getSelectedItem();
        T selectedAggPeriod = aggregationPeriodSelector.getSelectedItem();
        return new Pair<>(selectedRange, selectedAggPeriod);
    }

    private void initTwoWayAggregationListeners() {
        // A null selection is skipped, so the slider keeps its last value.
        aggregationPeriodSelector.addActionListener(e -> {
            T aggregationPeriod = aggregationPeriodSelector.getSelectedItem();
            if (aggregationPeriod != null) {
                aggregationPeriodSlider.setValue(aggregationPeriod);
            }
        });
        // A slider move restores the configured editable flag and then selects the slider's
        // current value in the combo.
        aggregationPeriodSlider.addChangeListener(e -> {
            aggregationPeriodSelector.setEditable(periodsAreEditable);
            aggregationPeriodSelector.setSelectedItem(aggregationPeriodSlider.getCurrentValue());
        });
    }
}
