/*
 * Draws classic chart patterns and their predicted ranges behind the chart content. paintInternal
 * goes through every model and pattern in the runtime data. It extends each pattern's lines when
 * PatternsUtil allows it, using the chart state owner, and draws them as 1-unit lines in the
 * trendline color. When the model asks to always show the predicted range, paintPredictedRange
 * fills the range as a translucent rectangle if it overlaps the visible area. Otherwise it draws a
 * small rounded label near the nearest edge with an arrow toward the range, or nothing if the
 * range lies to the left. getColor picks the bullish or bearish range color from the pattern
 * direction.
 */
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.PaintingUtils;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.ClassicPatternName;
import com.fenvetro.toschart.patterns.model.ClassicPatternParameters;
import com.fenvetro.toschart.patterns.model.ClassicPatternQueryModel;
import com.fenvetro.toschart.patterns.model.ClassicPatternStorableModel;
import com.fenvetro.toschart.patterns.model.Direction;
import com.fenvetro.toschart.patterns.model.PatternDisplayParameters;
import com.fenvetro.toschart.patterns.model.PatternLine;
import com.fenvetro.toschart.patterns.model.PatternPredictedRange;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.util.Pair;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Draw patterns lines and predicted range on the chart */
public class PatternBackgroundPainter
    extends BasePatternBackgroundPainter<ClassicPattern, ClassicPatternQueryModel, ClassicPatternParameters, ClassicPatternName, PatternDisplayParameters,
    ClassicPatternStorableModel> {

    /** Alpha channel value for drawing predicted area */
    public static final int PREDICTION_AREA_ALPHA = 100;
    
    /**
     * Label text is looked up by key, with "Predicted range" given as the default text.
     */
    private static final String PREDICTED_RANGE = LocalizerHook.getString_u(
        "toschart.patterns.mixins.PatternBackgroundPainter.PredictedRange",
        "Predicted range");

    /** Pattern lines */
    private final BasePatternsRuntimeData<ClassicPattern, ClassicPatternQueryModel, ClassicPatternParameters,
        ClassicPatternName, PatternDisplayParameters, ClassicPatternStorableModel> runtimeData;

    /** Object owning current chart state */
    private final PatternsChartStateOwner chartStateOwner;

    /**
     * Construct new PatternBackgroundPainter instance
     * @param runtimeData Pattern lines
     * @param chartStateOwner Object owning current chart state
     */
    PatternBackgroundPainter(
            BasePatternsRuntimeData<ClassicPattern, ClassicPatternQueryModel, ClassicPatternParameters, ClassicPatternName,
        PatternDisplayParameters, ClassicPatternStorableModel> runtimeData,
            PatternsChartStateOwner chartStateOwner, ConvertersAndFormatters converters,
            YAxisConverter yAxisConverter) {
        super(converters, yAxisConverter);
        this.runtimeData = runtimeData;
        this.chartStateOwner = chartStateOwner;
    }

    /**
     * Paints the lines of found pattern on the chart
     * @param chartGraphics ChartGraphics object associated with the currently drawn chart
     * @param lines pattern lines
     * @param converters ConvertersAndFormatters object associated with the currently drawn chart
     * @param yAxisConverter YAxisConverter object associated with the currently drawn chart
     * @param stroke Stroke instance used to paint pattern lines
     */
    protected static void paintLines(ChartGraphics<? extends PatternsLafOwner> chartGraphics,
                                     ClassicPatternStorableModel model,
                                     List<PatternLine> lines, ConvertersAndFormatters converters,
                                     YAxisConverter yAxisConverter, Stroke stroke) {
        // A graphics copy keeps this method's color, stroke and hints local; it is disposed after
        // all lines are drawn.
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();

        TimeAxisConverter timeAxisConverter = converters.getTimeAxisConverter();
        XAxisConverter xConverter = converters.getXConverter();

        PatternDisplayParameters displayParameters = model.getPatternDisplayParameters();
        ChartColor trendlineColor = ThinkscriptUiIntegrationUtil.convertToChartColor(displayParameters.getTrendlineColor());
            g2.setColor(trendlineColor.getColor(chartGraphics.getLookAndFeel().getPaletteLookAndFeel()));
        g2.setStroke(stroke);
        GraphicsUtils.enableAntialiasing(g2);
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        // Each line is drawn on its own from its start and end points, so the lines need not be
        // connected.
        for (PatternLine line: lines) {
            Point2D p1 = toPoint(line.getStartPoint(), yAxisConverter, timeAxisConverter, xConverter);
            Point2D p2 = toPoint(line.getEndPoint(), yAxisConverter, timeAxisConverter, xConverter);
            PaintingUtils.fastDrawLine(g2, p1.getX(), p1.getY(), p2.getX(), p2.getY());
        }
        g2.dispose();
    }

    /**
     * Paints predicted range on the chart
     * @param chartGraphics ChartGraphics object associated with the currently drawn chart
     * @param pattern classic pattern object
     * @param converters ConvertersAndFormatters object associated with the currently drawn chart
     * @param yAxisConverter YAxisConverter object associated with the currently drawn chart
     */
    protected static void paintPredictedRange(ChartGraphics<? extends PatternsLafOwner> chartGraphics,
                                            ClassicPatternStorableModel model,
                                            @NotNull ClassicPattern pattern, ConvertersAndFormatters converters,
                                            YAxisConverter yAxisConverter) {
        // A pattern without a predicted range draws nothing and creates no graphics copy.
        PatternPredictedRange predictedRange = pattern.getPredictedRange();
        if (predictedRange == null) {
            return;
        }
        PatternDisplayParameters displayParameters = model.getPatternDisplayParameters();

        ChartColor customColor = getColor(pattern.getDirection(), displayParameters);

        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();

        PatternsLafOwner lafOwner = chartGraphics.getLookAndFeel();
        Color color = customColor.getColor(lafOwner.getPaletteLookAndFeel());
        // The range color keeps its RGB values but gets alpha 100 of 255, so the candles under the
        // area stay visible.
        g2.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), PREDICTION_AREA_ALPHA));

        Point2D startPoint = toPoint(predictedRange.getStartPoint(), yAxisConverter, converters.getTimeAxisConverter(),
                converters.getXConverter());
        Point2D endPoint = toPoint(predictedRange.getEndPoint(), yAxisConverter, converters.getTimeAxisConverter(),
                converters.getXConverter());

        // Coordinates are truncated to whole pixels before the rectangle is built.
        int upX = (int) startPoint.getX();
        int upY = (int) startPoint.getY();
        int downX = (int) endPoint.getX();
        int downY = (int) endPoint.getY();

        // The two corners may come in any order: start (50, 20) and end (30, 80) give x 30, y 20,
        // width 20, height 60.
        Rectangle2D.Double predictionBounds = new Rectangle2D.Double(Math.min(upX, downX), Math.min(upY, downY),
                Math.abs(upX - downX), Math.abs(upY - downY));
        // The visible area starts at the origin and spans the chart's width and height.
        Rectangle bounds = new Rectangle(chartGraphics.getWidth(), chartGraphics.getHeight());
        if (predictionBounds.intersects(bounds)) {
            g2.fill(predictionBounds);
        } else {
            g2.setFont(lafOwner.getFontLookAndFeel().getFont());
            int strHeight = g2.getFontMetrics().getHeight();

            // The label center is clamped to at least 15 units inside each edge, and vertically
            // also leaves room for one text line. With an 800 wide chart and a range centered at x
            // 1000, x becomes 785.
            int offset = 15;
            int x = (int) Math.max(bounds.getMinX() + offset,
                    Math.min(bounds.getMaxX() - offset, predictionBounds.getCenterX()));
            int y = (int) Math.max(bounds.getMinY() + offset,
                    Math.min(bounds.getMaxY() - offset - strHeight,
                    predictionBounds.getCenterY()));

            String text = PREDICTED_RANGE;
            // Horizontal cases are tested before vertical ones, so a range both right of and below
            // the chart gets only the right-pointing arrow.
            if (predictionBounds.getMinX() > bounds.getMaxX()) {
                x = (int) (bounds.getMaxX() - offset);
                text += " \u21e8";
            } else if (predictionBounds.getMaxX() < bounds.getMinX()) {
                // A range wholly left of the visible area gets no label at all; the copy is
                // disposed before returning.
                g2.dispose();
                return;
            } else if (predictionBounds.getMinY() > bounds.getMaxY()) {
                text += " \u21e9";
            } else if (predictionBounds.getMaxY() < bounds.getMinY()) {
                text += " \u21e7";
            }
            int strWidth = g2.getFontMetrics().stringWidth(text);
            // If the text would reach the right edge, it is moved left. For example, x 785 with
            // text width 100 on an 800 wide chart becomes 800 - 100 - 15 = 685.
            if (x + strWidth >= bounds.getMaxX()) {
                x = (int) bounds.getMaxX() - strWidth - offset;
            }

            int radius = 6;

            GraphicsUtils.enableAntialiasing(g2);
            g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

            g2.setColor(color);
            // The box is padded by the radius on both sides of the text and is one font line high.
            g2.fillRoundRect(x, y, strWidth + 2 * radius, strHeight,
                    radius, radius);
            // Text color is chosen to contrast with the opaque range color used for the box.
            g2.setColor(ColorUtils.getContrastMonochromeTextColor(color));
            // The baseline is the box top plus the font ascent, so the text sits inside the box.
            g2.drawString(text, x + radius, y + g2.getFontMetrics().getAscent());
        }

        g2.dispose();
    }

    /**
     * Returns the predicted range color for a pattern direction, read from the model's display
     * parameters.
     */
    public static ChartColor getColor(Direction direction, PatternDisplayParameters displayParameters) {
        ChartColor customColor;
        switch (direction) {
            case BEARISH: {
                customColor = ThinkscriptUiIntegrationUtil.convertToChartColor(displayParameters.getBearishRange());
                break;
            }
            case BULLISH: {
                customColor = ThinkscriptUiIntegrationUtil.convertToChartColor(displayParameters.getBullishRange());
                break;
            }
            default: {
                // Only BEARISH and BULLISH have range colors; any other direction fails at once
                // instead of drawing with an undefined color.
                throw new AssertionError("Unknown direction: " + direction);
            }
        }
        return customColor;
    }

    /** Paints patterns on the chart */
    @Override
    void paintInternal(
            ChartGraphics<? extends PatternsLafOwner> chartGraphics, VisibleChartData visibleData
    ) {
        for (Pair<ClassicPatternStorableModel, List<ClassicPattern>> entry : runtimeData) {
            ClassicPatternStorableModel model = entry.getFirst();
            for (ClassicPattern patternData : entry.getSecond()) {
                // Lines may be lengthened past the pattern's own points, depending on the chart
                // state and time axis.
                List<PatternLine> lines = PatternsUtil.extendPatternLinesIfPossible(patternData, chartStateOwner,
                        converters.getTimeAxisConverter());
                // Classic pattern lines always use a fresh 1-unit stroke, whatever the trendline
                // width in the display parameters.
                paintLines(chartGraphics, model, lines, converters, yAxisConverter, new BasicStroke(1));

                PatternDisplayParameters displayParameters = model.getPatternDisplayParameters();
                // Only the ALWAYS setting draws the predicted range here; other settings draw
                // nothing in this pass.
                if (displayParameters.getShowPredictedRange() == PatternDisplayParameters.ShowPredictedRange.ALWAYS) {
                    paintPredictedRange(chartGraphics, model, patternData, converters, yAxisConverter);
                }
            }
        }
    }
}
