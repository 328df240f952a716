/*
 * Computes the price span covered by classic and Fibonacci patterns inside the time window
 * firstTime..lastTime. calculate builds two partial results, each starting from NO_BOUNDS, and
 * merges them with PriceBounds.combine. Classic lines count only when the chart asks to fit
 * patterns. Predicted ranges count only when the chart asks to fit them and the model does not set
 * NEVER. Fibonacci bounds come from the points and visible ratio levels of patterns overlapping
 * the window, plus the levels of the latest pattern when it ended before the window.
 */
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.toschart.facade.mixins.PriceBounds;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.ClassicPatternStorableModel;
import com.fenvetro.toschart.patterns.model.FibonacciDisplayParameters;
import com.fenvetro.toschart.patterns.model.FibonacciPattern;
import com.fenvetro.toschart.patterns.model.FibonacciPatternStorableModel;
import com.fenvetro.toschart.patterns.model.PatternDisplayParameters;
import com.fenvetro.toschart.patterns.model.PatternLine;
import com.fenvetro.toschart.patterns.model.PatternPredictedRange;
import com.fenvetro.util.Pair;

import java.util.List;

public class PatternPriceBoundsCalculator {
    private final PatternsChartStateOwner chartStateOwner;
    /**
     * Window limits in the same time units as ChartingPoint.getTime; the overlap tests below treat
     * both ends as inclusive.
     */
    private final long firstTime;
    private final long lastTime;
    private final TimeAxisConverter timeConverter;

    public PatternPriceBoundsCalculator(PatternsChartStateOwner chartStateOwner, TimeAxisConverter timeConverter,
        long firstTime, long lastTime)
    {
        this.chartStateOwner = chartStateOwner;
        this.timeConverter = timeConverter;
        this.firstTime = firstTime;
        this.lastTime = lastTime;
    }

    public PriceBounds calculate(ClassicPatternsRuntimeData runtimeData, FibonacciPatternsRuntimeData fibRuntimeData) {
        return
            calculateClassicPatternBounds(runtimeData)
                .combine(calculateFibonacciPatternBounds(fibRuntimeData));
    }

    private PriceBounds calculateClassicPatternBounds(ClassicPatternsRuntimeData runtimeData) {
        PriceBounds result = PriceBounds.NO_BOUNDS;
        for (Pair<ClassicPatternStorableModel, List<ClassicPattern>> entry : runtimeData) {
            ClassicPatternStorableModel model = entry.getFirst();
            // Read once per model and applied to all of that model's patterns.
            boolean showPredictedRange = model.getPatternDisplayParameters().getShowPredictedRange()
                != PatternDisplayParameters.ShowPredictedRange.NEVER;
            for (ClassicPattern patternData : entry.getSecond()) {
                if (chartStateOwner.isFitPatterns()) {
                    // The extended lines are measured rather than only the raw pattern, so an
                    // extension reaching into the window can widen the bounds.
                    List<PatternLine> patternLines = PatternsUtil.extendPatternLinesIfPossible(patternData,
                        chartStateOwner, timeConverter);
                    for (PatternLine patternLine : patternLines) {
                        result = result.combine(calculatePriceBoundsForLine(patternLine));
                    }
                }

                PatternPredictedRange predictedRange = patternData.getPredictedRange();
                // All three must hold: the pattern has a range, its model does not say NEVER, and
                // the chart asks to fit predicted ranges.
                if (predictedRange != null && showPredictedRange && chartStateOwner.isFitPredictedRange()) {
                    result = result.combine(calculatePriceBoundsForPredictedRange(predictedRange));
                }
            }
        }
        return result;
    }

    private PriceBounds calculateFibonacciPatternBounds(FibonacciPatternsRuntimeData fibRuntimeData) {
        PriceBounds result = PriceBounds.NO_BOUNDS;
        FibonacciDisplayParameters latestDisplayParameters = null;
        FibonacciPattern latestFibonacciPattern = null;
        // Starting at -1 makes the first pattern with a non-negative end time the initial latest
        // candidate.
        long maxTimeFound = -1;

        // With fitting off, no Fibonacci data is looked at, including the latest-pattern fallback
        // below.
        if (!chartStateOwner.isFitPatterns()) {
            return result;
        }

        for (Pair<FibonacciPatternStorableModel, List<FibonacciPattern>> entry : fibRuntimeData) {
            FibonacciDisplayParameters displayParameters = entry.first.getPatternDisplayParameters();
            for (FibonacciPattern fibPattern : entry.getSecond()) {
                // Overlap test, e.g. window 100..200: a pattern spanning 50..120 counts, one
                // spanning 210..300 does not.
                if (fibPattern.getPatternEndTime() >= firstTime && fibPattern.getPatternStartTime() <= lastTime) {
                    // add pattern’ own points (articulation points, no need for splines) into bounds calculation
                    for (ChartingPoint point : fibPattern.getSegments()) {
                        result = result.combine(PriceBounds.create(point.getValue(), point.getValue()));
                    }

                    List<Double> ratioLevels = PatternsUtil.calculateRatioLevels(fibPattern, displayParameters);
                    result = result.combine(calculateFibonacciRatioLineBounds(ratioLevels, displayParameters));
                }

                // Runs for every pattern, overlapping or not, to find the one with the greatest
                // end time across all models; the strict comparison keeps the first one seen on
                // ties.
                if (fibPattern.getPatternEndTime() > maxTimeFound) {
                    latestDisplayParameters = displayParameters;
                    latestFibonacciPattern = fibPattern;
                    maxTimeFound = fibPattern.getPatternEndTime();
                }
            }
        }

        // A latest pattern ending before firstTime failed the overlap test, so its levels were not
        // added in the loop and are not counted twice here.
        if (latestFibonacciPattern != null && latestFibonacciPattern.getPatternEndTime() < firstTime) {
            List<Double> ratioLevels = PatternsUtil.calculateRatioLevels(latestFibonacciPattern, latestDisplayParameters);
            result = result.combine(calculateFibonacciRatioLineBounds(ratioLevels, latestDisplayParameters));
        }

        return result;
    }

    /**
     * Index i pairs each ratio level with the curve at the same position in getFibonacciCurves(),
     * so the array needs at least as many entries as there are levels. Each visible level adds a
     * zero-height bound at its price.
     */
    private static PriceBounds calculateFibonacciRatioLineBounds(List<Double> ratioLevels, FibonacciDisplayParameters displayParameters) {
        PriceBounds result = PriceBounds.NO_BOUNDS;
        for (int i = 0; i < ratioLevels.size(); i++) {
            if (!displayParameters.getFibonacciCurves()[i].isHidden()) {
                result = result.combine(PriceBounds.create(ratioLevels.get(i), ratioLevels.get(i)));
            }
        }
        return result;
    }

    private PriceBounds calculatePriceBoundsForLine(PatternLine patternLine) {
        ChartingPoint startPoint = patternLine.getStartPoint();
        ChartingPoint endPoint = patternLine.getEndPoint();
        // Min/max makes the window test work for lines whose end point is earlier than their start
        // point.
        long minTime = Math.min(startPoint.getTime(), endPoint.getTime());
        long maxTime = Math.max(startPoint.getTime(), endPoint.getTime());

        if (firstTime > maxTime || lastTime < minTime) {
            return PriceBounds.NO_BOUNDS;
        } else {
            // Clamps the line's time span to the window, e.g. a line over times 0..100 with window
            // 50..200 is priced only at 50 and 100.
            minTime = Math.max(minTime, firstTime);
            maxTime = Math.min(maxTime, lastTime);
            // Prices at the clamped times are taken on the line through startPoint and endPoint;
            // the min/max below orders them whichever way the line slopes.
            double startPrice = PatternsUtil.calculatePriceValue(startPoint, endPoint, timeConverter, minTime);
            double endPrice = PatternsUtil.calculatePriceValue(startPoint, endPoint, timeConverter, maxTime);
            return PriceBounds.create(Math.min(startPrice, endPrice), Math.max(startPrice, endPrice));
        }
    }

    private PriceBounds calculatePriceBoundsForPredictedRange(PatternPredictedRange predictedRange) {
        ChartingPoint startPoint = predictedRange.getStartPoint();
        ChartingPoint endPoint = predictedRange.getEndPoint();

        long startTime = startPoint.getTime();
        long endTime = endPoint.getTime();
        // Once the range overlaps the window, its full start-to-end price span counts; unlike line
        // prices, it is not clamped to the window.
        if (firstTime > endTime || lastTime < startTime) {
            return PriceBounds.NO_BOUNDS;
        } else {
            double startPrice = startPoint.getValue();
            double endPrice = endPoint.getValue();
            return PriceBounds.create(Math.min(startPrice, endPrice), Math.max(startPrice, endPrice));
        }
    }

}
