/*
 * Draws the stored Fibonacci patterns behind the chart content. paintInternal walks every model
 * and its patterns from the runtime data, drawing each pattern's segments as a polyline with the
 * model's trendline color, width and style. While doing so it remembers the pattern whose end time
 * is greatest. After the loop it draws the ratio lines of that one pattern only. paintLines and
 * paintRatioLines are static so the foreground painter can reuse them for hovered patterns,
 * passing its own stroke and hover flag.
 */
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.functions.CurveStyle;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.PaintingUtils;
import com.fenvetro.toschart.drawings.FibonacciCurve;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.FibonacciDisplayParameters;
import com.fenvetro.toschart.patterns.model.FibonacciPattern;
import com.fenvetro.toschart.patterns.model.FibonacciPatternName;
import com.fenvetro.toschart.patterns.model.FibonacciPatternParameters;
import com.fenvetro.toschart.patterns.model.FibonacciPatternStorableModel;
import com.fenvetro.toschart.patterns.model.FibonacciQueryModel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.util.Pair;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;

/** Paints local fibonacci patterns */
public class FibonacciPatternBackgroundPainter
    extends BasePatternBackgroundPainter<FibonacciPattern, FibonacciQueryModel, FibonacciPatternParameters, FibonacciPatternName, FibonacciDisplayParameters, FibonacciPatternStorableModel> {

    /**
     * Used only to warn when runtime data has entries but no latest pattern could be chosen.
     */
    private static final Logging log = Logging.getLogging(FibonacciPatternBackgroundPainter.class);

    /** Data about displayed pattern */
    private final FibonacciPatternsRuntimeData runtimeData;

    /**
     * Constructs new painter instance
     * @param runtimeData data about displayed pattern
     */
    FibonacciPatternBackgroundPainter(FibonacciPatternsRuntimeData runtimeData, ConvertersAndFormatters converters,
                                      YAxisConverter yAxisConverter) {
        super(converters, yAxisConverter);
        this.runtimeData = runtimeData;
    }

    /**
     * Paints the lines of fibonacci pattern on the chart
     * @param chartGraphics ChartGraphics object associated with the currently drawn chart
     * @param model displayed pattern descriptor
     * @param data displayed pattern data
     * @param converters ConvertersAndFormatters object associated with the currently drawn chart
     * @param yAxisConverter YAxisConverter object associated with the currently drawn chart
     * @param stroke Stroke instance used to draw fibonacci pattern lines
     */
    protected static void paintLines(
            ChartGraphics<? extends PatternsLafOwner> chartGraphics, FibonacciPatternStorableModel model,
            FibonacciPattern data, ConvertersAndFormatters converters,
            YAxisConverter yAxisConverter, Stroke stroke
    ) {
        // Works on a copy of the graphics, so the color, stroke and hints set below do not leak
        // into other painters; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();

        FibonacciDisplayParameters displayParameters = model.getPatternDisplayParameters();
        // The trendline color from the display parameters is turned into a chart color and
        // resolved against the current palette look and feel.
        ChartColor trendlineColor = ThinkscriptUiIntegrationUtil.convertToChartColor(displayParameters.getTrendlineColor());
            g2.setColor(trendlineColor.getColor(chartGraphics.getLookAndFeel().getPaletteLookAndFeel()));
        g2.setStroke(stroke);
        GraphicsUtils.enableAntialiasing(g2);
        // Pure stroke control stops the renderer from normalizing coordinates, so thin
        // anti-aliased lines stay on their exact positions.
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        TimeAxisConverter timeAxisConverter = converters.getTimeAxisConverter();
        XAxisConverter xConverter = converters.getXConverter();

        // Starts as null so the first point only seeds the polyline; n points give n-1 lines, and
        // zero or one point draws nothing.
        Point2D initialPoint = null;
        for (ChartingPoint point : data.getSegments()) {

            Point2D endPoint = toPoint(point, yAxisConverter, timeAxisConverter, xConverter);
            // For points A, B, C, the loop draws A-B and then B-C.
            if (initialPoint != null) {
                PaintingUtils.fastDrawLine(g2, initialPoint.getX(), initialPoint.getY(), endPoint.getX(), endPoint.getY());
            }
            initialPoint = endPoint;

        }
        g2.dispose();
    }

    /**
     * Paints ratio lines of fibonacci pattern
     * @param ratioLines list of lines composing fibonacci ratio
     * @param fibCurves retracements
     * @param isOnHover whether lines are painted one pixel wider
     */
    protected static void paintRatioLines(Graphics2D g2, ChartGraphics<? extends PatternsLafOwner> chartGraphics,
                                          List<Line2D> ratioLines, FibonacciCurve[] fibCurves,
                                          boolean isOnHover) {

        // ratioLines and fibCurves are read at the same index, so fibCurves must have at least as
        // many entries as there are ratio lines.
        for (int i = 0; i < ratioLines.size(); i++) {
            int width = fibCurves[i].getWidth();
            // On hover each curve is drawn one unit wider than its configured width, for example 2
            // becomes 3.
            if (isOnHover) width++;

            BasicStroke ratioLineStroke = CurveStyle.createStroke(width, fibCurves[i].getStyle());
            g2.setStroke(ratioLineStroke);

            Color curveColor = fibCurves[i].getChartColor().getColor(chartGraphics.getLookAndFeel().getPaletteLookAndFeel());
                g2.setColor(curveColor);
            Line2D line = ratioLines.get(i);

            // A hidden curve still updates stroke and color but draws nothing, so its index stays
            // aligned with the ratio lines that follow.
            if (!fibCurves[i].isHidden()) {
                PaintingUtils.fastDrawLine(g2, line.getX1(), line.getY1(), line.getX2(), line.getY2());
            }
        }
    }

    /**
     * Paints patterns on the chart, including ratio lines of the most recent fibonacci pattern
     */
    @Override
    public void paintInternal(
            ChartGraphics<? extends PatternsLafOwner> chartGraphics, VisibleChartData visibleData
    ) {
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();

        FibonacciDisplayParameters latestDisplayParameters = null;
        FibonacciPattern latestFibonacciPattern = null;

        // Any real end time beats -1. Because the test is strict, ties keep the first pattern
        // seen: for end times 100, 200, 200 the first 200 pattern wins.
        long maxTimeFound = -1;

        for (Pair<FibonacciPatternStorableModel, List<FibonacciPattern>> entry : runtimeData) {
            FibonacciPatternStorableModel model = entry.getFirst();
            FibonacciDisplayParameters fdp = model.getPatternDisplayParameters();
            // One stroke is built per model and shared by all of that model's patterns.
            BasicStroke fibPatternStroke = CurveStyle.createStroke(fdp.getTrendlineWidth(),
                    fdp.getTrendlineStyle());

            for (FibonacciPattern patternData : entry.getSecond()) {
                // paint segments and find latest fibonacci pattern
                paintLines(chartGraphics, model, patternData, converters, yAxisConverter,
                        fibPatternStroke);

                // Display parameters are kept together with the pattern, because the ratio lines
                // need that model's curves and settings.
                if (patternData.getPatternEndTime() > maxTimeFound) {
                    latestDisplayParameters = model.getPatternDisplayParameters();
                    latestFibonacciPattern = patternData;
                    maxTimeFound = patternData.getPatternEndTime();
                }
            }
        }

        // paint ratio lines of latest fibonacci pattern
        if (runtimeData.iterator().hasNext()) {
            // If the runtime data has entries but every model's pattern list is empty, nothing was
            // chosen and only a warning is logged.
            if (latestFibonacciPattern != null) {
                FibonacciCurve[] fibCurves = latestDisplayParameters.getFibonacciCurves();

                List<Line2D> ratioLines = PatternsUtil.calculateRatioLines(chartGraphics, latestFibonacciPattern,
                        latestDisplayParameters, converters);
                paintRatioLines(g2, chartGraphics, ratioLines, fibCurves, false);
            } else {
                log.warn("Latest Fibonacci Pattern could not be retrieved.");
            }
        }

        // The copy made at the start is disposed here; paintLines disposes its own copies.
        g2.dispose();
    }
}
