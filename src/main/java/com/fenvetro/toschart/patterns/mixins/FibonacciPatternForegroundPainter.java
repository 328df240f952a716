/*
 * Highlights the Fibonacci patterns under the crosshair on top of the chart. For each model and
 * pattern pair that the runtime data reports as hit by the crosshair point, it redraws the
 * segments with a 3-unit stroke using the background painter's paintLines. It then draws that
 * pattern's ratio lines, one unit wider than normal, and adds a label for each visible ratio line.
 * The ratio prices, the ratio lines and the curve array are all indexed by the same position.
 */
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.drawings.DrawingUtil;
import com.fenvetro.toschart.drawings.FibonacciCurve;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.FibonacciDisplayParameters;
import com.fenvetro.toschart.patterns.model.FibonacciPattern;
import com.fenvetro.toschart.patterns.model.FibonacciPatternName;
import com.fenvetro.toschart.patterns.model.FibonacciPatternParameters;
import com.fenvetro.toschart.patterns.model.FibonacciPatternStorableModel;
import com.fenvetro.toschart.patterns.model.FibonacciQueryModel;
import com.fenvetro.util.Pair;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.List;

/**
 * Paints foreground for fibonacci patterns. Cares about some above-chart presentation, so requires context commands
 * and crosshair point
 */
public class FibonacciPatternForegroundPainter
    extends BasePatternForegroundPainter<FibonacciPattern, FibonacciQueryModel, FibonacciPatternParameters, FibonacciPatternName, FibonacciDisplayParameters, FibonacciPatternStorableModel> {

    /** ChartContext instance */
    private final ChartContext context;

    /**
     * Constructs new painter instance
     * @param runtimeData data about displayed pattern
     * @param context ChartContext instance
     */
    FibonacciPatternForegroundPainter(FibonacciPatternsRuntimeData runtimeData,
                                             ConvertersAndFormatters converters, ChartContext context) {
        super(runtimeData, converters);
        // The context is only used to reach the chart panel and to pass into the label drawing
        // utility.
        this.context = context;
    }

    /** Draws labels describing visible ratio lines */
    private static void drawFibonacciRatioLineLabels(Graphics2D g2, ChartContext context,
                                                     List<Line2D> ratioLines, List<Double> ratioLinePrices,
                                                     FibonacciCurve[] fibCurves,
                                                     ConvertersAndFormatters converters) {
        // One Y formatter is fetched for all labels and turns each ratio price into its displayed
        // text.
        ChartFormatter formatter = converters.getYFormatter(null);

        // Index i must refer to the same curve in ratioLines, ratioLinePrices and fibCurves;
        // hidden curves get no label.
        for (int i = 0; i < ratioLines.size(); i++) {
            if (!fibCurves[i].isHidden()) {
                // The coefficient is printed with a leading space for positive values, grouping
                // separators and three decimals, for example 1.618 becomes " 1.618"; the second
                // text is the formatted price of that level.
                DrawingUtil.drawHorizontalLineLabels(g2, context,
                        context.getCommands().getChart().getChartPanel(),
                        ratioLines.get(i), String.format("% ,1.3f", fibCurves[i].getKoeff()),
                        formatter.formatValue(ratioLinePrices.get(i)).getFullValue());
            }
        }
    }

    /**
     * Draws fibonacci retracement ratios:
     *  - Paints the fibonacci patterns under the mouse cursor
     *  - Draws ratio lines and their labels for each of these patterns
     */
    @Override
    void paintInternal(ChartGraphics<? extends PatternsLafOwner> chartGraphics,
                       VisibleChartData visibleData, CrosshairPoint crosshairPoint) {

        // A graphics copy is shared by the ratio lines and labels of every hovered pattern and
        // disposed once after the loop.
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();

        // Hit testing is delegated to the runtime data, which converts pattern points to screen
        // positions and compares them with the crosshair point.
        List<Pair<FibonacciPatternStorableModel, FibonacciPattern>> fibPatternsUnderMouse =
                runtimeData.getPatternsUnderMouse(crosshairPoint.toPoint(), converters);

        // The segments are drawn with this Y converter rather than one stored on the painter.
        YAxisConverter converter = converters.getYConverter(null);

        for (Pair<FibonacciPatternStorableModel, FibonacciPattern> pair : fibPatternsUnderMouse) {
            FibonacciPatternStorableModel model = pair.getFirst();
            FibonacciPattern patternData = pair.getSecond();

            // The 3-unit stroke draws the hovered segments over the thinner trendlines from the
            // background pass.
            FibonacciPatternBackgroundPainter.paintLines(chartGraphics, model, patternData,
                    converters, converter, new BasicStroke(3));

            // Prices come from the pattern and its display parameters, separately from the line
            // geometry computed below, and supply the label text.
            List<Double> ratioLinePrices = PatternsUtil.calculateRatioLevels(pair.second, model.getPatternDisplayParameters());
            FibonacciCurve[] fibCurves = model.getPatternDisplayParameters().getFibonacciCurves();

            List<Line2D> ratioLines = PatternsUtil.calculateRatioLines(chartGraphics, patternData,
                    model.getPatternDisplayParameters(), converters);
            // Passing true widens each ratio line by one, for example from 1 to 2.
            FibonacciPatternBackgroundPainter.paintRatioLines(g2, chartGraphics, ratioLines, fibCurves,
                    true);
            drawFibonacciRatioLineLabels(g2, context, ratioLines, ratioLinePrices, fibCurves, converters);
        }

        g2.dispose();
    }
}
