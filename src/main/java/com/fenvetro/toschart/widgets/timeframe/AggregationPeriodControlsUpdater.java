package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.toschart.control.ChartRangeHelper;
import com.fenvetro.toschart.widgets.timeframe.aggregationperiodcombo.TimeAggregationPeriodCombo;
import com.fenvetro.toschart.widgets.timeframe.aggregationperiodslider.TimeSlider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper class to update aggregation period controls in order to preserve consistent state.
 * <p>
 * Consistent state means that:
 * <ol>
 *     <li>The aggregation period is not below minimum for the selected range</li>
 *     <li>The aggregation period is not above maximum for the selected range</li>
 * </ol>
 * If a period below the minimum is detected, it is changed to the minimum allowed period;
 * if a period above the maximum is detected, it is changed to the maximum allowed period.
 */
class AggregationPeriodControlsUpdater {
    /**
     * Static helper only; never instantiated.
     */
    private AggregationPeriodControlsUpdater() {
    }

    /**
     * Updates combobox and slider with the default allowed periods - "suitable" ones for a given range.
     *
     * @param timeAggregationPeriodCombo combobox to update; {@code null} is not allowed
     * @param slider slider to update; can be {@code null} in which case the slider will not be updated
     * @param selectedRange range to calculate suitable periods on
     */
    public static void updateAggregationPeriodControls(
        TimeAggregationPeriodCombo timeAggregationPeriodCombo,
        @Nullable TimeSlider slider,
        ChartRange selectedRange)
    {
        // An empty allowed list means no filtering, so every period suitable for the range ends up
        // in the combobox.
        updateAggregationPeriodControls(
            timeAggregationPeriodCombo, true, Collections.emptyList(), slider, selectedRange);
    }

    /**
     * Updates combobox and slider with the given allowed aggregation periods.
     *
     * @param timeAggregationPeriodCombo combobox to update; {@code null} is not allowed
     * @param periodsAreEditable if periods may be edited by user
     * @param allowedPeriods list of allowed periods;
     *                       periods that are not suitable for the current range will be filtered out
     * @param slider slider to update; can be {@code null} in which case the slider will not be updated
     * @param selectedRange range to calculate suitable periods on
     */
    public static void updateAggregationPeriodControls(
        TimeAggregationPeriodCombo timeAggregationPeriodCombo,
        boolean periodsAreEditable,
        @NotNull Collection<ChartAggregationPeriod> allowedPeriods,
        @Nullable TimeSlider slider,
        ChartRange selectedRange)
    {
        // Order matters: the slider reads the combobox selection, so the combobox has to be
        // corrected first.
        updateCombobox(timeAggregationPeriodCombo, periodsAreEditable, allowedPeriods, selectedRange);
        updateSlider(timeAggregationPeriodCombo, slider, selectedRange);
    }

    private static void updateCombobox(
        TimeAggregationPeriodCombo timeAggregationPeriodCombo,
        boolean periodsAreEditable,
        @NotNull Collection<ChartAggregationPeriod> allowedPeriods,
        ChartRange selectedRange)
    {
        ChartAggregationPeriod selectedPeriod = timeAggregationPeriodCombo.getSelectedItem();
        ChartAggregationPeriod[] suitablePeriods = getSuitablePeriods(selectedRange);
        ChartAggregationPeriod[] suitableAllowedPeriods;

        // An empty collection means no restriction. A non-empty one that shares no period with the
        // suitable list leaves nothing, in which case all suitable periods are used.
        if (!allowedPeriods.isEmpty()) {
            // fill combobox only with allowed periods
            Collection<ChartAggregationPeriod> suitablePeriodList = new ArrayList<>(Arrays.asList(suitablePeriods));
            // retainAll keeps the order of the suitable list, so the allowed list's own order does
            // not matter.
            suitablePeriodList.retainAll(allowedPeriods);
            suitableAllowedPeriods = new ChartAggregationPeriod[suitablePeriodList.size()];
            suitablePeriodList.toArray(suitableAllowedPeriods);
            if (suitableAllowedPeriods.length == 0) {
                suitableAllowedPeriods = suitablePeriods;
            }
        } else {
            suitableAllowedPeriods = suitablePeriods;
        }

        // Assumes the suitable periods are listed smallest first, so the first entry is the
        // minimum.
        ChartAggregationPeriod minAllowedPeriod = suitableAllowedPeriods[0];
        // The maximum comes from the range alone, not from the allowed list.
        ChartAggregationPeriod maxAllowedPeriod = getMaxAllowedPeriod(selectedRange);

        // A missing selection is treated like one below the minimum. compareWithinType decides the
        // clamping in both directions.
        if (selectedPeriod == null || CandlePeriodUtil.compareWithinType(
            selectedPeriod.getPeriod(), minAllowedPeriod.getPeriod()) < 0)
        {
            selectedPeriod = minAllowedPeriod;
        } else if (CandlePeriodUtil.compareWithinType(
            selectedPeriod.getPeriod(), maxAllowedPeriod.getPeriod()) > 0)
        {
            selectedPeriod = maxAllowedPeriod;
        }

        // The model is replaced before the selection is restored, because a new model brings its
        // own selection.
        timeAggregationPeriodCombo.setModel(new DefaultComboBoxModel<>(suitableAllowedPeriods));
        // When false, the editable flag is left as it was.
        if (periodsAreEditable) {
            // only intraday periods can be edited
            timeAggregationPeriodCombo.setEditable(selectedPeriod.isIntraday());
        }

        // The clamped period is selected even if it is not one of the model's items.
        timeAggregationPeriodCombo.setSelectedItem(selectedPeriod);
        // A lower bound is set on the combobox only when the minimum is intraday.
        if (minAllowedPeriod.isIntraday()) {
            timeAggregationPeriodCombo.setMin(minAllowedPeriod);
        }
    }

    private static void updateSlider(
        TimeAggregationPeriodCombo timeAggregationPeriodCombo,
        TimeSlider slider,
        ChartRange selectedRange)
    {
        // Nothing to sync if there is no slider or the combobox has no selection.
        if (slider == null || timeAggregationPeriodCombo.getSelectedItem() == null) {
            return;
        }

        ChartAggregationPeriod selectedPeriod = timeAggregationPeriodCombo.getSelectedItem();
        ChartAggregationPeriod minimumPeriod = ChartRangeHelper.getDefaultAggregationPeriod(
            selectedRange);

        boolean intradaysAvailable = minimumPeriod.isIntraday();
        // The slider exists only for intraday periods, and it is hidden together with the
        // combobox.
        boolean sliderVisible = intradaysAvailable && timeAggregationPeriodCombo.isVisible();
        slider.setVisible(sliderVisible);
        if (sliderVisible) {
            // Minimum is set before value, so the value is checked against the new lower bound.
            slider.setMinimum(minimumPeriod);
            slider.setValue(selectedPeriod);
        }
    }

    private static ChartAggregationPeriod[] getSuitablePeriods(ChartRange range) {
        List<ChartAggregationPeriod> periods = ChartRangeHelper.getSuitablePeriods(range);
        return periods.toArray(new ChartAggregationPeriod[periods.size()]);
    }

    /**
     * Custom ranges and ranges that can be daily are capped by their largest suitable period. All
     * others are capped at the intraday maximum.
     */
    private static ChartAggregationPeriod getMaxAllowedPeriod(ChartRange range) {
        if (range.isCustom() || range.canBeDaily()) {
            ChartAggregationPeriod[] suitablePeriods = getSuitablePeriods(range);
            return suitablePeriods[suitablePeriods.length - 1];
        } else {
            return ChartRangeHelper.MAX_INTRADAY_PERIOD;
        }
    }
}
