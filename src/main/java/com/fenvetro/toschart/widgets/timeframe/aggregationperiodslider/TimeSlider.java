/*
 * Slider over intraday time periods whose positions are minutes, plus one extra position past a
 * full day that maps to the daily period. Conversions turn whole-hour positions into hour periods
 * and all other positions into minute periods. formatLabel prints a position as localized minute,
 * hour or hour-and-minute text. updateLabels walks from start to end in steps that widen as the
 * value grows, and getPriority ranks labels so the ends, prioritized values and round times come
 * first. The constructor rejects a daily maximum and fixes the out-of-range flag for the slider's
 * lifetime.
 */
package com.fenvetro.toschart.widgets.timeframe.aggregationperiodslider;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.gui.widgets.PseudoLogarithmicSlider;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.util.Collection;
import java.util.TreeSet;

/**
 * Slider over intraday time aggregation periods, positioned in minutes.
 */
public class TimeSlider extends PseudoLogarithmicSlider<ChartAggregationPeriod> {
    private static final int MIN_IN_HOUR = 60;
    // one position past a full day of minutes stands for the daily period
    private static final int ONE_DAY_SLIDER_VALUE = 24 * MIN_IN_HOUR + 1;

    private static final String MINUTES_ONLY_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.timeframe.widgets.slider.TimeSlider.MinutesOnlyLabel",
            "%dm");
    private static final String HOURS_ONLY_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.timeframe.widgets.slider.TimeSlider.HoursOnlyLabel",
            "%dh");
    private static final String HOURS_MINUTES_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.timeframe.widgets.slider.TimeSlider.HourMinutesLabel",
            "%1$dh %2$dm");

    private final boolean outOfRangeAllowed;

    public TimeSlider(ChartAggregationPeriod period, ChartAggregationPeriod maxPeriod) {
        // Positions outside the range are disallowed unless the three-argument constructor asks
        // for them.
        this(period, maxPeriod, false);
    }

    public TimeSlider(ChartAggregationPeriod period, ChartAggregationPeriod maxPeriod, boolean outOfRangeAllowed) {
        super(period, maxPeriod);

        // The check runs after the superclass constructor, so a daily maximum has already reached
        // super before it is rejected.
        if (maxPeriod.isDaily()) {
            throw new IllegalArgumentException("Daily intervals are not supported by TimeSlider but max value is: " + maxPeriod.getName());
        }

        this.outOfRangeAllowed = outOfRangeAllowed;
    }

    @Override
    protected int convertValueToInt(ChartAggregationPeriod value) {
        if (ChartAggregationPeriod.DAY.equals(value)) {
            return ONE_DAY_SLIDER_VALUE;
        }

        // Other periods become whole minutes; for example, one hour is 3,600,000 ms / 60000 = 60.
        return (int) (value.getPeriod().getPeriodIntervalMillis() / 60000);
    }

    @Override
    protected ChartAggregationPeriod convertIntToValue(int sliderPosition) {
        if (sliderPosition == ONE_DAY_SLIDER_VALUE) {
            return ChartAggregationPeriod.DAY;
        }

        // For example, position 120 becomes 7,200,000 ms.
        sliderPosition *= 60000; //to millis

        // Whole hours become hour periods, so 120 yields a 2-hour period while 90 yields a
        // 90-minute period.
        if (sliderPosition % 3600000L == 0) {
            return ChartAggregationPeriod.create(
                    CandlePeriod.valueOf((int) (sliderPosition / 3600000L), CandleType.HOUR));
        } else {
            return ChartAggregationPeriod.create(
                    CandlePeriod.valueOf(sliderPosition / 60000, CandleType.MINUTE));
        }
    }

    protected String formatLabel(int label) {
        int minutes = label % MIN_IN_HOUR;
        int hours = label / MIN_IN_HOUR;

        String minutesOnlyLabel = String.format(MINUTES_ONLY_LABEL, minutes);
        String hoursOnlyLabel = String.format(HOURS_ONLY_LABEL, hours);
        String hoursMinutesLabel = String.format(HOURS_MINUTES_LABEL, hours, minutes);

        // With the patterns shown above, 45 gives "45m", 120 gives "2h" and 90 gives "1h 30m".
        return label < MIN_IN_HOUR ? minutesOnlyLabel : (minutes == 0) ? hoursOnlyLabel : hoursMinutesLabel;
    }

    public void updateLabels(int start, int end) {
        labels.clear();

        Collection<Integer> labelsSet = new TreeSet<>();
        addInBounds(start, labelsSet, start, end);

        // Each step first snaps value down to the current step size, then adds one step. From
        // start 12 the candidates run 15, 20, 25, 30, 40, 50, 60, 90.
        int value = start;
        // The last step can pass end. That candidate still goes to addInBounds, and end itself is
        // added after the loop.
        while (value < end) {
            if (value < 10) {
                value += 1;
            } else if (value < 30) {
                value -= value % 5;
                value += 5;
            } else if (value < MIN_IN_HOUR) {
                value -= value % 10;
                value += 10;
            } else if (value < 240) { // every half hour
                value -= value % 30;
                value += 30;
            } else if (value < 480) { // every hour
                value -= value % MIN_IN_HOUR;
                value += MIN_IN_HOUR;
            } else { // every two hrs
                value -= value % (2 * MIN_IN_HOUR);
                value += 2 * MIN_IN_HOUR;
            }
            addInBounds(value, labelsSet, start, end);
        }

        addInBounds(end, labelsSet, start, end);

        // Prioritized labels are added last, and the TreeSet sorts them together with the stepped
        // values and removes duplicates.
        for (int i : prioritizedLabels) {
            addInBounds(i, labelsSet, start, end);
        }
        labels.addAll(labelsSet);

        setLabelTable(createStandardLabels(10, getMinimum()));
    }

    public int getPriority(int label) {
        // The slider ends rank 3 and prioritized labels rank 2; other labels are ranked by band.
        // For example, 5 → 2, 20 → 1, 30 → 1, 45 → 0, 120 → 2, 300 → 0, 360 → 2, 480 → 2 and 600 →
        // 0.
        if (label == getMinimum() || label == getMaximum()) {
            return 3;
        } else if (prioritizedLabels.contains(label)) {
            return 2;
        } else if (label < 10) { //with 5
            return label % 5 == 0 ? 2 : 0;
        } else if (label < 30) { //with 0:10
            return label % 10 == 0 ? 1 : 0;
        } else if (label < MIN_IN_HOUR) { //with 0:30
            return label % 30 == 0 ? 1 : 0;
        } else if (label < 240) { //with 1,2,3 hrs
            return label % MIN_IN_HOUR == 0 ? 2 : 0;
        } else if (label < 480) { // every two hrs
            return label % (2 * MIN_IN_HOUR) == 0 ? 2 : 0;
        } else { // every four hrs
            return label % (4 * MIN_IN_HOUR) == 0 ? 2 : 0;
        }
    }

    /**
     * The method is final, so subclasses cannot override the choice made at construction.
     */
    protected final boolean outOfRangeAllowed() {
        return outOfRangeAllowed;
    }
}
