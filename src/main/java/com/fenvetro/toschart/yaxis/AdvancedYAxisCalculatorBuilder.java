/*
 * Assembles an AdvancedYAxisCalculator from a tick-size source plus a pixel-spacing ratio, a
 * mark-count cap and a candidate comparator. Defaults give a 2.5 ratio, a cap of height divided by
 * pixel span, and a comparator that prefers the candidate with the most marks. Mark counts are
 * checked when set; the ratio and the tick-size source are checked only when build calls the
 * constructor. Both mark-count modes replace the cap, so whichever is called last sets it.
 */
package com.fenvetro.toschart.yaxis;

import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.ticksize.CurrentTickSize;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.IntBinaryOperator;

public final class AdvancedYAxisCalculatorBuilder {
    private static final double DEFAULT_MARK_SPAN_RATIO = 2.5;
    private static final IntBinaryOperator DEFAULT_MAX_MARK_COUNT_CALCULATOR = (height, markPixelSpan) ->
        height / markPixelSpan;
    private static final Comparator<List<AxisMark<Value>>> DEFAULT_MARKS_COMPARATOR =
        Comparator.comparingInt(Collection::size);

    private final CurrentTickSize currentTickSize;

    private double markSpanRatio = DEFAULT_MARK_SPAN_RATIO;
    private IntBinaryOperator maxMarkCountCalculator = DEFAULT_MAX_MARK_COUNT_CALCULATOR;
    private Comparator<List<AxisMark<Value>>> marksComparator = DEFAULT_MARKS_COMPARATOR;

    public AdvancedYAxisCalculatorBuilder(CurrentTickSize currentTickSize) {
        this.currentTickSize = currentTickSize;
    }

    public AdvancedYAxisCalculator build() {
        return new AdvancedYAxisCalculator(currentTickSize, markSpanRatio,
            maxMarkCountCalculator, marksComparator);
    }

    /**
     * Not validated here; a value below 1 or NaN fails in build.
     */
    public AdvancedYAxisCalculatorBuilder withMarkSpanRatio(double markSpanRatio) {
        this.markSpanRatio = markSpanRatio;
        return this;
    }

    /**
     * This mode will try to fit marks count to preferredMarkCount but it will also
     * produces more or less other counts of marks if it is more appropriate.
     * Use {@link #withMaximumMarkCount(int)} if you need an exact limit of marks count.
     *
     * @param preferredMarkCount number of marks you would like to have on yAxis
     * @return the builder
     */
    public AdvancedYAxisCalculatorBuilder withPreferredMarkCount(int preferredMarkCount) {
        if (preferredMarkCount < 1) {
            throw new IllegalArgumentException("preferredMarkCount should be positive: " + preferredMarkCount);
        }

        // Ranks the closer candidate higher, since the calculator takes the last list after
        // sorting; having fewer marks than preferred costs 2.5 per missing mark. Preferred 5:
        // sizes 4 and 7 give 2.5 against 2, so 7 wins; sizes 3 and 10 tie at 5, and the larger
        // count wins.
        Comparator<List<AxisMark<Value>>> closestToPreferred = (marks1, marks2) -> {
            int a = marks1.size();
            int b = marks2.size();
            if (a == b) {
                return 0;
            }
            double distanceA = adjustedDistance(a, preferredMarkCount);
            double distanceB = adjustedDistance(b, preferredMarkCount);
            if (distanceA < distanceB) {
                return 1;
            } else if (distanceB < distanceA) {
                return -1;
            } else {
                return a > b ? 1 : -1;
            }
        };
        // Caps at twice the preferred count, so candidates above the preferred count can still be
        // built and compared.
        IntBinaryOperator maxMarkCountCalculator = (h, span) -> Math.min(h / span, preferredMarkCount * 2);
        return this
            .withMaxMarkCountCalculator(maxMarkCountCalculator)
            .withMarksComparator(closestToPreferred);
    }

    /**
     * This mode will produce never more than specified number of marks.
     *
     * @param maxMarkCount maximum allowed number of marks
     * @return the builder
     */
    public AdvancedYAxisCalculatorBuilder withMaximumMarkCount(int maxMarkCount) {
        if (maxMarkCount < 1) {
            throw new IllegalArgumentException("maxMarkCount should be positive: " + maxMarkCount);
        }

        // Changes only the cap; a comparator set earlier, such as by withPreferredMarkCount, stays
        // in place.
        IntBinaryOperator maxMarkCountCalculator = (h, span) -> Math.min(h / span, maxMarkCount);
        return withMaxMarkCountCalculator(maxMarkCountCalculator);
    }

    private AdvancedYAxisCalculatorBuilder withMaxMarkCountCalculator(
        IntBinaryOperator maxMarkCountCalculator)
    {
        this.maxMarkCountCalculator = maxMarkCountCalculator;
        return this;
    }

    private AdvancedYAxisCalculatorBuilder withMarksComparator(
        Comparator<List<AxisMark<Value>>> marksComparator)
    {
        this.marksComparator = marksComparator;
        return this;
    }

    /**
     * Distance from a to b, multiplied by the adjustment factor when a falls short of b.
     */
    private static double adjustedDistance(int a, int b) {
        if (a < b) {
            return HEURISTIC_ADJUSTMENT_MULTIPLIER * Math.abs(a - b);
        }
        return Math.abs(a - b);
    }
    private static final double HEURISTIC_ADJUSTMENT_MULTIPLIER = 2.5;
}
