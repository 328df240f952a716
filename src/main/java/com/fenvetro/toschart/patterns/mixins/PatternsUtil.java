/*
 * Builds the per-chart local patterns model and supplies geometry helpers for drawing patterns.
 * createLocalPatternsModel restores the model from the chart model's encoded string. It attaches a
 * listener that writes the model back on every change and then either resubscribes the pattern
 * agent or repaints the chart. The classic-pattern helpers stretch a pattern's lines over one
 * shared time span by linear interpolation in visible-index space. The Fibonacci helpers turn each
 * display curve coefficient into a price between the last two segment points, then into a
 * horizontal line running to the chart's right edge.
 */
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartModel;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.drawings.FibonacciCurve;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.FibonacciDisplayParameters;
import com.fenvetro.toschart.patterns.model.FibonacciPattern;
import com.fenvetro.toschart.patterns.model.LocalPatternsModel;
import com.fenvetro.toschart.patterns.model.PatternLine;
import com.fenvetro.toschart.patterns.service.PatternAgent;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class PatternsUtil {
    // Suppress default constructor for noninstantiability
    private PatternsUtil() {}

    // LocalPatternsModel creation and initialization
    public static LocalPatternsModel createLocalPatternsModel(final ChartModel chartModel,
                                                              final ChartContext context,
                                                              PatternAgent agent) {
        String encodedPatternsModel = chartModel.getEncodedPatternsModel();
        LocalPatternsModel localModel = PatternEncoder.INSTANCE.decodeLocal(encodedPatternsModel);
        // A null decoding result falls back to a new, empty model.
        if (localModel == null) localModel = new LocalPatternsModel();
        // Copied into a final variable because localModel is reassigned above, and the anonymous
        // listener can only capture an effectively final local.
        final LocalPatternsModel result = localModel;
        result.addListener(new ModelListener<LocalPatternsModel.Event>() {
            @Override
            public void onModelChange(LocalPatternsModel.Event event) {
                // Every event first re-encodes the whole model into the chart model, so the stored
                // copy stays in step; events without a case below stop here.
                chartModel.setEncodedPatternsModel(PatternEncoder.INSTANCE.encodeLocal(result));
                switch (event) {
                    case RECALCULATE:
                        agent.setSubscription(result);
                        break;
                    case REPAINT:
                        context.getCommands().fullChartRepaint();
                        context.getEventManager().stateChanged(new ChartChangeEvent(
                                ChartChangeEvent.ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED));
                }
            }
        });
        // The initial subscription is made here; later ones happen only when a RECALCULATE event
        // arrives.
        agent.setSubscription(result);
        return result;
    }

    static List<PatternLine> extendPatternLinesIfPossible(ClassicPattern pattern,
                                                          PatternsChartStateOwner chartStateOwner,
                                                          TimeAxisConverter timeConverter) {
        if (chartStateOwner.isTradingHoursOnly())
            return pattern.getLines(); // Lines are not extended in "trading hours only" mode

        // Both a SUPPORT and a RESISTANCE line must be present, since both are dereferenced below;
        // if two lines share a type, the later one wins.
        Map<PatternLine.Type, PatternLine> patternLines = new EnumMap<>(PatternLine.Type.class);
        pattern.getLines().forEach(l -> patternLines.put(l.getType(), l));
        PatternLine supportLine = patternLines.get(PatternLine.Type.SUPPORT);
        PatternLine resistanceLine = patternLines.get(PatternLine.Type.RESISTANCE);

        // The span runs from the earlier start to the latest of both ends and the pattern end;
        // starts 100 and 120, ends 300 and 280, and pattern end 350 give 100 to 350.
        long minTime = Math.min(supportLine.getStartPoint().getTime(), resistanceLine.getStartPoint().getTime());
        long maxLinesTime = Math.max(supportLine.getEndPoint().getTime(), resistanceLine.getEndPoint().getTime());
        long maxTime = Math.max(maxLinesTime, pattern.getPatternEndTime());
        // Every line of the pattern, not only support and resistance, is stretched to this same
        // span and keeps its own slope.
        return pattern.getLines().stream()
                .map(l -> extendLine(l, minTime, maxTime, timeConverter)).collect(Collectors.toList());
    }
    private static PatternLine extendLine(PatternLine lineToExtend, long minTime, long maxTime,
                                          TimeAxisConverter timeConverter) {
        ChartingPoint startPoint = lineToExtend.getStartPoint();
        ChartingPoint endPoint = lineToExtend.getEndPoint();
        if (endPoint.getTime() == startPoint.getTime())
            return lineToExtend; // Vertical (in time) line can't be extended

        double newStartValue = calculatePriceValue(startPoint, endPoint, timeConverter, minTime);
        double newEndValue = calculatePriceValue(startPoint, endPoint, timeConverter, maxTime);
        ChartingPoint newStartPoint = new ChartingPoint(minTime, newStartValue);
        ChartingPoint newEndPoint = new ChartingPoint(maxTime, newEndValue);
        return new PatternLine(lineToExtend.getType(), newStartPoint, newEndPoint);
    }

    /**
     * Gives the price at a time on the line through two points, with the slope measured per
     * visible index rather than per unit of time. With start index 10 at price 100 and end index
     * 20 at 120, the step is 2, so index 30 yields 100 + 2 * 20 = 140. The two points must map to
     * different indices.
     */
    static double calculatePriceValue(ChartingPoint startPoint, ChartingPoint endPoint,
                                              TimeAxisConverter timeConverter, long time) {
        double lineStartIndex = timeConverter.convertTimeToVisibleIndex(startPoint.getTime());
        double lineEndIndex = timeConverter.convertTimeToVisibleIndex(endPoint.getTime());
        double newTimeIndex = timeConverter.convertTimeToVisibleIndex(time);
        double deltaY = endPoint.getValue() - startPoint.getValue();
        double deltaX = lineEndIndex - lineStartIndex;
        double yStep = deltaY / deltaX;
        return startPoint.getValue() + yStep * (newTimeIndex - lineStartIndex);
    }

    // Ratio and line generation for Fibonacci
    static List<Double> calculateRatioLevels(@NotNull FibonacciPattern fibonacciPattern,
                                             @NotNull FibonacciDisplayParameters fibonacciDisplayParameters) {
        List<Double> ratioPriceList = new ArrayList<>();
        // C is the second-to-last segment point and D the last, so at least two segments are
        // required or getNthToLastSegment throws.
        double priceC = getNthToLastSegment(2, fibonacciPattern).getValue();
        double priceD = getNthToLastSegment(1, fibonacciPattern).getValue();
        for (FibonacciCurve curve : fibonacciDisplayParameters.getFibonacciCurves()) {
            // Coefficient 0 gives D and 1 gives C; with C = 100, D = 80 and 0.382 the level is 80
            // + 20 * 0.382 = 87.64. One level is added per curve, in curve order.
            ratioPriceList.add(priceD + (priceC - priceD) * curve.getKoeff());
        }
        return ratioPriceList;
    }

    static List<Line2D> calculateRatioLines(@NotNull ChartGraphics<? extends PatternsLafOwner> chartGraphics,
                                            @NotNull FibonacciPattern fibonacciPattern,
                                            @NotNull FibonacciDisplayParameters fibonacciDisplayParameters,
                                            @NotNull ConvertersAndFormatters converters) {
        TimeAxisConverter timeAxisConverter = converters.getTimeAxisConverter();
        XAxisConverter xConverter = converters.getXConverter();
        ChartingPoint firstPoint = getNthToLastSegment(1, fibonacciPattern);
        double x1 = xConverter.convertVisibleIndexToCoordinate(
                timeAxisConverter.convertTimeToVisibleIndex(firstPoint.getTime()));
        double x2 = chartGraphics.getWidth();
        // If the last point is at or past the right edge, an empty list is returned without
        // computing any levels.
        if (x1 < x2) {
            List<Line2D> ratioLines = new ArrayList<>();
            List<Double> targetRatioLevels = calculateRatioLevels(fibonacciPattern, fibonacciDisplayParameters);
            for (double ratioLevel : targetRatioLevels) {
                double y = converters.getYConverter(null).convertValueToCoordinate(ratioLevel);
                ratioLines.add(new Line2D.Double(x1, y, x2, y));
            }
            return ratioLines;
        }
        return Collections.emptyList();
    }

    /**
     * n = 1 is the last point and n = 2 the one before it; any n outside 1..size throws
     * IllegalArgumentException.
     */
    private static ChartingPoint getNthToLastSegment(int n,
                                                     @NotNull FibonacciPattern fibonacciPattern) {
        List<ChartingPoint> segments = fibonacciPattern.getSegments();
        if (n > segments.size())
            throw new IllegalArgumentException("Parameter 'n' must be less than or equal to the number of segments " +
                    "(size=" + segments.size() + ") in 'fibonacciPattern'");
        if (n <= 0)
            throw new IllegalArgumentException("Parameter 'n' must be greater than 0");
        return segments.get(segments.size() - n);
    }
}
