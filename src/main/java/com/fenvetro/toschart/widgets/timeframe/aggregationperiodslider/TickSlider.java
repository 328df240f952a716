/*
 * Slider over tick-count aggregation periods whose positions are raw tick counts. The constructor
 * spans from the first predefined tick period to the maximum tick period and registers every
 * predefined count as a prioritized label. updateLabels merges those counts with fixed minor marks
 * and the range ends. Labels render one point smaller than their default font, and counts above
 * 1000 are shortened to K form.
 */
package com.fenvetro.toschart.widgets.timeframe.aggregationperiodslider;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.gui.widgets.PseudoLogarithmicSlider;
import com.fenvetro.toschart.control.ChartRangeHelper;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JLabel;

/**
 * Slider over tick aggregation periods.
 */
public class TickSlider extends PseudoLogarithmicSlider<ChartAggregationPeriod> {
    /**
     * Extra label candidates, considered after the predefined tick counts.
     */
    private static final int[] MINOR_TICKS = new int[] { 25, 50, 300, 1000, 7500 };

    private static final List<ChartAggregationPeriod> TICK_AGGREGATION_PERIODS =
            ChartRangeHelper.getTickAggregationPeriods();


    public TickSlider() {
        super(TICK_AGGREGATION_PERIODS.get(0), ChartRangeHelper.MAX_TICK_PERIOD);

        int[] ticksPredefinedValues = new int[TICK_AGGREGATION_PERIODS.size()];

        int i = 0;
        for (ChartAggregationPeriod period : TICK_AGGREGATION_PERIODS) {
            // Tick counts are narrowed to int positions; for example, a 100-tick period becomes
            // position 100.
            ticksPredefinedValues[i++] = (int) period.getTicks();
        }

        addPrioritizedLabels(ticksPredefinedValues);
    }

    @Override
    protected int convertValueToInt(ChartAggregationPeriod value) {
        return (int) value.getTicks();
    }

    @Override
    protected ChartAggregationPeriod convertIntToValue(int sliderPosition) {
        // Any position becomes a tick period with that many ticks, whether or not it is
        // predefined.
        return ChartAggregationPeriod.create(CandlePeriod.valueOf(sliderPosition, CandleType.TICK));
    }

    public void updateLabels(int start, int end) {
        labels.clear();

        // The TreeSet keeps candidates sorted and drops duplicates, such as an end that equals a
        // predefined count.
        Collection<Integer> labelsSet = new TreeSet<>();
        addInBounds(start, labelsSet, start, end);

        for (int i : prioritizedLabels) {
            addInBounds(i, labelsSet, start, end);
        }

        for (int i : MINOR_TICKS) {
            addInBounds(i, labelsSet, start, end);
        }

        addInBounds(end, labelsSet, start, end);
        labels.addAll(labelsSet);

        // 14 and the minimum go to createStandardLabels, which this class overrides only to shrink
        // each label's font.
        setLabelTable(createStandardLabels(14, getMinimum()));
    }

    @Override
    public Hashtable createStandardLabels(int increment, int start) {
        Hashtable<Integer, JLabel> result = super.createStandardLabels(increment, start);
        result.forEach((i, label) -> {
            label.setFont(label.getFont().deriveFont(label.getFont().getSize() - 1f));
        });

        return result;
    }

    protected String formatLabel(int value) {
        // 1000 itself stays "1000". 1500 gives "1.5K" and 2000 gives "2K", because "#.#" drops a
        // zero fraction.
        if (value > 1000) {
            return new DecimalFormat("#.#").format(value / 1000.0) + "K";
        }

        return Integer.toString(value);
    }
}
