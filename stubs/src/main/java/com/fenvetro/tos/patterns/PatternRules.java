// Stand-in for the pattern-recognition engine of the platform's pattern server: a few plain rules, not the engine.
package com.fenvetro.tos.patterns;

import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.ClassicPatternName;
import com.fenvetro.toschart.patterns.model.Direction;
import com.fenvetro.toschart.patterns.model.FibonacciPattern;
import com.fenvetro.toschart.patterns.model.FibonacciPatternName;
import com.fenvetro.toschart.patterns.model.PatternLine;
import com.fenvetro.toschart.patterns.model.Trend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Finds patterns in the bars of one symbol and period, oldest first, by plain rules: a channel up (down) is the last
 * window whose highs and lows both rise (fall) by linear fit; a double top (bottom) is the last two swing highs (lows)
 * that are near-equal with a clear dip (rise) between them; the Fibonacci retracement spans the last three swing
 * points.
 * Every other pattern type is never found.
 */
public class PatternRules {
    /**
     * Bars on each side that a swing high (low) tops (bottoms).
     */
    static final int SWING_SIDE = 3;
    /**
     * Bars in a channel window, unless the query asks for longer patterns.
     */
    static final int CHANNEL_BARS = 20;

    private final String symbol;
    private final int interval;
    private final long[] time;
    private final double[] high;
    private final double[] low;
    /**
     * Two swing prices closer than this (half the mean bar range) are near-equal.
     */
    private final double tolerance;

    public PatternRules(String symbol, int interval, long[] time, double[] high, double[] low) {
        this.symbol = symbol;
        this.interval = interval;
        this.time = time;
        this.high = high;
        this.low = low;
        double range = 0;
        for (int i = 0; i < time.length; i++) {
            range += high[i] - low[i];
        }
        tolerance = time.length == 0 ? 0 : range / time.length / 2;
    }

    /**
     * The last pattern of the type with a length in [minLength, maxLength] bars, or null.
     */
    @Nullable
    public ClassicPattern find(ClassicPatternName name, int minLength, int maxLength) {
        switch (name) {
            case CHANNEL_UP:
                return channel(name, 1, minLength, maxLength);
            case CHANNEL_DOWN:
                return channel(name, -1, minLength, maxLength);
            case DOUBLE_TOP:
                return doubleExtreme(name, 1, minLength, maxLength);
            case DOUBLE_BOTTOM:
                return doubleExtreme(name, -1, minLength, maxLength);
            default:
                return null;
        }
    }

    private ClassicPattern channel(ClassicPatternName name, int sign, int minLength, int maxLength) {
        int n = Math.max(minLength, CHANNEL_BARS);
        if (n > maxLength || n > time.length) {
            return null;
        }
        for (int end = time.length - 1; end >= n - 1; end--) {
            int start = end - n + 1;
            double[] highFit = fit(high, start, end);
            double[] lowFit = fit(low, start, end);
            if (highFit[1] * sign > 0 && lowFit[1] * sign > 0) {
                double symmetry = Math.min(Math.abs(highFit[1]), Math.abs(lowFit[1]))
                        / Math.max(Math.abs(highFit[1]), Math.abs(lowFit[1]));
                return pattern(name, start, end, sign > 0 ? Direction.BULLISH : Direction.BEARISH, Trend.CONTINUATION,
                        Math.min(highFit[2], lowFit[2]), symmetry)
                        .withStartPrice(PatternLine.Type.RESISTANCE, highFit[0])
                        .withEndPrice(PatternLine.Type.RESISTANCE, highFit[0] + highFit[1] * (n - 1))
                        .withStartPrice(PatternLine.Type.SUPPORT, lowFit[0])
                        .withEndPrice(PatternLine.Type.SUPPORT, lowFit[0] + lowFit[1] * (n - 1))
                        .build();
            }
        }
        return null;
    }

    /**
     * A double top (sign 1) on the highs or a double bottom (sign -1) on the lows: the resistance (support) line joins
     * the two swings, the other line is the level of the extreme between them.
     */
    private ClassicPattern doubleExtreme(ClassicPatternName name, int sign, int minLength, int maxLength) {
        double[] peaks = sign > 0 ? high : low;
        double[] valleys = sign > 0 ? low : high;
        List<Integer> swings = swings(peaks, sign);
        for (int k = swings.size() - 1; k > 0; k--) {
            int a = swings.get(k - 1);
            int b = swings.get(k);
            int length = b - a + 1;
            if (length < minLength || length > maxLength || Math.abs(peaks[a] - peaks[b]) > tolerance) {
                continue;
            }
            double between = valleys[a];
            for (int i = a; i <= b; i++) {
                between = sign > 0 ? Math.min(between, valleys[i]) : Math.max(between, valleys[i]);
            }
            double depth = sign > 0 ? Math.min(peaks[a], peaks[b]) - between : between - Math.max(peaks[a], peaks[b]);
            if (depth <= 2 * tolerance) {
                continue;
            }
            PatternLine.Type peakLine = sign > 0 ? PatternLine.Type.RESISTANCE : PatternLine.Type.SUPPORT;
            PatternLine.Type levelLine = sign > 0 ? PatternLine.Type.SUPPORT : PatternLine.Type.RESISTANCE;
            return pattern(name, a, b, sign > 0 ? Direction.BEARISH : Direction.BULLISH, Trend.REVERSAL,
                    1 - Math.abs(peaks[a] - peaks[b]) / depth, 1 - Math.abs(peaks[a] - peaks[b]) / tolerance / 2)
                    .withStartPrice(peakLine, peaks[a])
                    .withEndPrice(peakLine, peaks[b])
                    .withStartPrice(levelLine, between)
                    .withEndPrice(levelLine, between)
                    .build();
        }
        return null;
    }

    /**
     * The retracement of the last swing: the last three alternating swing points, if they span
     * [minLength, maxLength] bars.
     */
    @Nullable
    public FibonacciPattern findRetracement(int minLength, int maxLength) {
        List<Integer> highs = swings(high, 1);
        List<Integer> lows = swings(low, -1);
        // alternate: of consecutive swings of one kind keep the most extreme
        List<int[]> points = new ArrayList<>();
        int h = 0;
        int l = 0;
        while (h < highs.size() || l < lows.size()) {
            boolean isHigh = l >= lows.size() || (h < highs.size() && highs.get(h) < lows.get(l));
            int index = isHigh ? highs.get(h++) : lows.get(l++);
            int[] last = points.isEmpty() ? null : points.get(points.size() - 1);
            if (last != null && (last[1] == 1) == isHigh) {
                if (isHigh ? high[index] > high[last[0]] : low[index] < low[last[0]]) {
                    points.set(points.size() - 1, new int[] {index, isHigh ? 1 : 0});
                }
            } else {
                points.add(new int[] {index, isHigh ? 1 : 0});
            }
        }
        if (points.size() < 3) {
            return null;
        }
        int[] first = points.get(points.size() - 3);
        int length = points.get(points.size() - 1)[0] - first[0] + 1;
        if (length < minLength || length > maxLength) {
            return null;
        }
        List<ChartingPoint> segments = new ArrayList<>();
        double[] price = new double[3];
        int[] bar = new int[3];
        for (int i = 0; i < 3; i++) {
            int[] point = points.get(points.size() - 3 + i);
            bar[i] = point[0];
            price[i] = point[1] == 1 ? high[point[0]] : low[point[0]];
            segments.add(new ChartingPoint(time[point[0]], price[i]));
        }
        int priceSymmetry = symmetry(Math.abs(price[2] - price[1]), Math.abs(price[1] - price[0]));
        int timeSymmetry = symmetry(bar[2] - bar[1], bar[1] - bar[0]);
        return new FibonacciPattern.Builder()
                .withPatternType(FibonacciPatternName.THREE_POINT_RETRACEMENT)
                .withPriceSymmetry(priceSymmetry)
                .withTimeSymmetry(timeSymmetry)
                .withClarity(Math.min(priceSymmetry, timeSymmetry))
                .withQuality(Math.min(priceSymmetry, timeSymmetry))
                .withTimeFound(time[time.length - 1])
                .withSegments(segments)
                .withId(time[first[0]] * 31 + FibonacciPatternName.THREE_POINT_RETRACEMENT.ordinal())
                .withSymbol(symbol)
                .withInterval(interval)
                .withLength(length)
                .withDirection(price[1] > price[0] ? Direction.BULLISH : Direction.BEARISH)
                .build();
    }

    /**
     * 0..10: how close the two sizes are.
     */
    private static int symmetry(double a, double b) {
        return a <= 0 || b <= 0 ? 0 : (int) Math.round(10 * Math.min(a, b) / Math.max(a, b));
    }

    /**
     * Bars whose value tops (sign 1) or bottoms (sign -1) the SWING_SIDE bars on each side, oldest first.
     */
    private static List<Integer> swings(double[] values, int sign) {
        List<Integer> result = new ArrayList<>();
        for (int i = SWING_SIDE; i < values.length - SWING_SIDE; i++) {
            boolean swing = true;
            for (int j = i - SWING_SIDE; j <= i + SWING_SIDE && swing; j++) {
                swing = j == i || sign * values[i] > sign * values[j] || (j > i && values[i] == values[j]);
            }
            if (swing) {
                result.add(i);
            }
        }
        return result;
    }

    /**
     * Least squares over the bar indexes start..end: {value at start, step per bar, r squared}.
     */
    private static double[] fit(double[] values, int start, int end) {
        int n = end - start + 1;
        double meanX = (n - 1) / 2.0;
        double meanY = Arrays.stream(values, start, end + 1).average().orElse(0);
        double sxy = 0;
        double sxx = 0;
        double syy = 0;
        for (int i = 0; i < n; i++) {
            double dx = i - meanX;
            double dy = values[start + i] - meanY;
            sxy += dx * dy;
            sxx += dx * dx;
            syy += dy * dy;
        }
        double slope = sxx == 0 ? 0 : sxy / sxx;
        return new double[] {meanY - slope * meanX, slope, syy == 0 ? 0 : sxy * sxy / sxx / syy};
    }

    /**
     * A pattern from bar start to bar end; its lines start and end there, its prices are set by the caller.
     */
    private ClassicPattern.Builder pattern(ClassicPatternName name, int start, int end, Direction direction,
            Trend trend, double clarity, double symmetry) {
        return new ClassicPattern.Builder()
                .withPatternType(name)
                .withTrendChange(trend)
                .withClarity(clarity)
                .withSymmetry(symmetry)
                .withQuality((clarity + symmetry) / 2)
                // not rated by these rules: NaN passes every sensitivity
                .withInitialTrend(Double.NaN)
                .withVolumeIncrease(Double.NaN)
                .withTimeFound(time[time.length - 1])
                .withPatternEndTime(time[end])
                .withId(time[start] * 31 + name.ordinal())
                .withSymbol(symbol)
                .withInterval(interval)
                .withLength(end - start + 1)
                .withDirection(direction)
                .withStartTime(PatternLine.Type.RESISTANCE, time[start])
                .withEndTime(PatternLine.Type.RESISTANCE, time[end])
                .withStartTime(PatternLine.Type.SUPPORT, time[start])
                .withEndTime(PatternLine.Type.SUPPORT, time[end]);
    }
}
