/*
 * Picks labelled value marks for a vertical price axis. calculateMarks reads the visible value
 * range from the converter, answers empty, flat and too-short axes directly, and otherwise derives
 * a pixel spacing from the font and a mark-count cap from the injected operator. It then builds
 * three candidate mark lists from the current tick size, each starting the factor chain at a
 * different offset, and returns the one the injected comparator ranks highest. All settings are
 * fixed at construction, which the builder in this package performs.
 */
package com.fenvetro.toschart.yaxis;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.ticksize.CurrentTickSize;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.yaxis.api.YAxisCalculator;

import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.IntBinaryOperator;

import org.jetbrains.annotations.NotNull;

public final class AdvancedYAxisCalculator implements YAxisCalculator {
    private static final Iterable<Double> TWO_DIVISION_FACTORS = Repeat.of(Collections.singletonList(2d));
    /**
     * Dividing by 2, 2, 2.5 in turn takes a span from 1 to 0.5, 0.25, 0.1; multiplying by 2.5, 2,
     * 2 takes it to 2.5, 5, 10, so each pass through a list changes the span tenfold.
     */
    private static final Iterable<Double> TEN_DIVISION_FACTORS = Repeat.of(Arrays.asList(2d, 2d, 2.5));
    private static final Iterable<Double> TEN_MULTIPLICATION_FACTORS = Repeat.of(Arrays.asList(2.5, 2d, 2d));
    private static final int TEN_FACTORS_COUNT = 3;

    private final CurrentTickSize currentTickSize;
    private final double markSpanRatio;
    private final IntBinaryOperator maxMarkCountCalculator;
    private final Comparator<List<AxisMark<Value>>> marksComparator;

    AdvancedYAxisCalculator(
        @NotNull CurrentTickSize currentTickSize,
        double markSpanRatio,
        @NotNull IntBinaryOperator maxMarkCountCalculator,
        @NotNull Comparator<List<AxisMark<Value>>> marksComparator)
    {
        // The explicit NaN test is needed because NaN < 1.0 is false and would otherwise pass.
        if (markSpanRatio < 1.0 || Double.isNaN(markSpanRatio)) {
            throw new IllegalArgumentException("Marks density should be greater than 1.0: " + markSpanRatio);
        }
        this.currentTickSize = Objects.requireNonNull(currentTickSize);
        this.markSpanRatio = markSpanRatio;
        this.maxMarkCountCalculator = Objects.requireNonNull(maxMarkCountCalculator);
        this.marksComparator = Objects.requireNonNull(marksComparator);
    }

    @Override
    public Collection<AxisMark<Value>> calculateMarks(
        YAxisConverter converter, ChartFormatter formatter, double scaleUnit, YAxisLafOwner laf,
        FontRenderContext renderContext
    ) {
        // get y-axis height in pixels
        int height = converter.getPixelHeight();
        if (height <= 0) {
            return Collections.emptyList();
        }

        // Calculate min and max original values (no need to multiply by scaleUnit)
        double minValue = converter.convertCoordinateToValue(height - 1) / scaleUnit;
        double maxValue = converter.convertCoordinateToValue(0) / scaleUnit;
        if (TosMath.equals(minValue, maxValue)) {
            return Collections.singletonList(createMarkForSingleValue(formatter, height, minValue));
        }

        int markPixelSpan = getTickMarkPixelSpan(laf, renderContext);
        // Too short for two marks, so a single label goes at a rounded value between the ends.
        if (height < markPixelSpan) {
            double niceMiddleValue = roundValueBetween(minValue, maxValue);
            assert minValue <= niceMiddleValue && niceMiddleValue <= maxValue;
            return Collections.singletonList(createMark(converter, formatter, scaleUnit, niceMiddleValue));
        }

        int maxMarkCount = maxMarkCountCalculator.applyAsInt(height, markPixelSpan);

        // calculate mark spans, multiplying tickSize for both division and multiplication factors
        List<List<AxisMark<Value>>> candidates = new ArrayList<>();
        for (int i = 0; i < TEN_FACTORS_COUNT; i++) {
            candidates.add(doCalculateMarks(i, converter, formatter, scaleUnit, minValue, maxValue, maxMarkCount));
        }
        // sort marks and use the most appropriate axis marks
        candidates.sort(marksComparator);

        return candidates.get(candidates.size() - 1);
    }

    private List<AxisMark<Value>> doCalculateMarks(
        int skipCount, YAxisConverter converter, ChartFormatter formatter, double scaleUnit, double minValue,
        double maxValue, int maxMarkCount)
    {
        double valueSpan = maxValue - minValue;

        double tickSize = currentTickSize.getTickSize();
        double ticksCount = 1.0 / tickSize;

        double markSpan = calculateMarkSpan(skipCount, valueSpan, tickSize, ticksCount, maxMarkCount);

        // Java's % keeps the dividend's sign, so for a negative maxValue the result lands above it
        // and is moved down one span: maxValue -3.5 with span 1 gives -3.0, corrected to -4.0.
        double roundNumber = maxValue - maxValue % markSpan;
        if (roundNumber > maxValue) {
            roundNumber -= markSpan;
        }
        assert (roundNumber <= maxValue) && (maxValue - roundNumber < markSpan);

        List<AxisMark<Value>> marks = new ArrayList<>();
        for (double currPrice = roundNumber; currPrice >= minValue; currPrice -= markSpan) {
            marks.add(createMark(converter, formatter, scaleUnit, currPrice));
        }
        return marks;
    }

    /**
     * Ratio times the ascent of one digit, rounded up: ascent 10 with ratio 2.5 gives 25 pixels
     * between marks.
     */
    private int getTickMarkPixelSpan(YAxisLafOwner laf, FontRenderContext renderContext) {
        LineMetrics fontMetrics = laf.getFontLookAndFeel().getFont().getLineMetrics("5", renderContext);
        // font ascent gives the height per one digit
        float digitHeight = fontMetrics.getAscent();
        return (int) Math.ceil(markSpanRatio * digitHeight);
    }

    /**
     * Starts at the tick size. If maxMarkCount marks at that spacing would cover more than the
     * range, it divides until a further division would need more than maxMarkCount marks;
     * otherwise it multiplies until maxMarkCount marks first exceed the range. The first skipCount
     * factors are passed over unused, which makes the three candidates differ: with tick size 1
     * the first division is by 2, 2 or 2.5 for skip 0, 1 or 2.
     */
    private static double calculateMarkSpan(int skipCount, double valueSpan, double tickSize, double ticksCount,
                                            int maxMarkCount) {
        double markSpan = tickSize;
        if (markSpan * maxMarkCount > valueSpan) {
            // value steps on division
            Iterable<Double> factors = getDivisionFactors(ticksCount);
            for (double f : factors) {
                if (skipCount > 0) {
                    skipCount--;
                    continue;
                }
                markSpan /= f;
                if (markSpan * maxMarkCount < valueSpan) {
                    markSpan *= f;
                    break;
                }
            }
        } else {
            // Example: tick 0.01 (ticksCount 100), range 0.8, cap 10: 0.01 times 10 is not above
            // 0.8, so spans go 0.025, 0.05, 0.1 and stop at 0.1, where 10 marks cover 1.0.
            Iterable<Double> factors = getMultiplicationFactors(ticksCount);
            for (double f : factors) {
                if (skipCount > 0) {
                    skipCount--;
                    continue;
                }
                markSpan *= f;
                if (markSpan * maxMarkCount > valueSpan) {
                    break;
                }
            }
        }
        return markSpan;
    }

    private static Iterable<Double> getDivisionFactors(double ticksCount) {
        // Checked first because 1 also passes isPowerOfTwo (its log2 is 0), yet whole-unit ticks
        // should use the decimal factors.
        if (ticksCount == 1) {
            return TEN_DIVISION_FACTORS;
        }
        if (isPowerOfTwo(ticksCount)) {
            return TWO_DIVISION_FACTORS;
        }
        return TEN_DIVISION_FACTORS;
    }

    private static Iterable<Double> getMultiplicationFactors(double ticksCount) {
        if (ticksCount == 1) {
            return TEN_MULTIPLICATION_FACTORS;
        }
        if (isPowerOfTwo(ticksCount)) {
            List<Double> twos = new ArrayList<>();
            // One 2 per halving, so their product equals ticksCount: for tick 0.25 (ticksCount 4)
            // two 2s take the span 0.25, 0.5, 1, and Repeat.withStart puts them ahead of the
            // decimal factors.
            for (int n = (int) ticksCount; n / 2 != 0; n /= 2) {
                twos.add(2d);
            }
            return Repeat.withStart(twos, TEN_MULTIPLICATION_FACTORS);
        }
        return TEN_MULTIPLICATION_FACTORS;
    }

    /**
     * Tests whether the base-2 logarithm, computed as a ratio of natural logs, is a whole number;
     * 10 gives about 3.32 and is rejected.
     */
    private static boolean isPowerOfTwo(double value) {
        double log2 = Math.log(value) / Math.log(2);
        return Math.rint(log2) == log2;
    }

    @Override
    public double calculateScaleUnit(YAxisConverter converter) {
        return DefaultYAxisCalculator.scaleUnit(converter);
    }

    @NotNull
    private static AxisMark<Value> createMark(YAxisConverter converter, ChartFormatter formatter, double scaleUnit,
            double currPrice) {
        // Multiplies back by scaleUnit to map the unscaled value to a pixel, truncated to int,
        // while the label formats the unscaled value.
        double y = converter.convertValueToCoordinate(currPrice * scaleUnit);
        return new AxisMark<>((int) y, formatter.formatValue(currPrice));
    }

    @NotNull
    private static AxisMark<Value> createMarkForSingleValue(ChartFormatter formatter, int height, double onlyValue) {
        return new AxisMark<>(height / 2, formatter.formatValue(onlyValue));
    }

    /**
     * Finds a rounded value in the range (min, max).
     * @param min minimum value of the range
     * @param max maximum value of the range
     * @return rounded value in the range (min, max)
     * @see UiUtils#roundBy(double, double)
     */
    private static double roundValueBetween(double min, double max) {
        assert min < max;
        // Midpoint rounded with half the range as the precision argument; the caller asserts the
        // result stays within the range.
        return UiUtils.roundBy((max + min) * .5, ((max - min) * .5));
    }
}
