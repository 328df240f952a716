/*
 * Supplies classic storable models from patternsModel.getClassicModels and decides whether the
 * mouse is over a classic pattern. A pattern is hit when the mouse lies less than 4 pixels from
 * any of its lines, which PatternsUtil may first extend using chartStateOwner. It is also hit when
 * the model shows its predicted range ALWAYS and the mouse lies inside that range's rectangle.
 */
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.ClassicPatternName;
import com.fenvetro.toschart.patterns.model.ClassicPatternParameters;
import com.fenvetro.toschart.patterns.model.ClassicPatternQueryModel;
import com.fenvetro.toschart.patterns.model.ClassicPatternStorableModel;
import com.fenvetro.toschart.patterns.model.LocalPatternsModel;
import com.fenvetro.toschart.patterns.model.PatternDisplayParameters;
import com.fenvetro.toschart.patterns.model.PatternLine;
import com.fenvetro.toschart.patterns.model.PatternPredictedRange;
import com.fenvetro.util.Pair;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class ClassicPatternsRuntimeData extends BasePatternsRuntimeData<ClassicPattern, ClassicPatternQueryModel, ClassicPatternParameters, ClassicPatternName, PatternDisplayParameters, ClassicPatternStorableModel> {

    /**
     * This initializer runs after super(patternsModel) returns, so patternsModel is already set.
     * getClassicModels is called anew for each iterator, so each iteration sees the models current
     * at its start.
     */
    private final Supplier<List<ClassicPatternStorableModel>> classicSupplier = patternsModel::getClassicModels;
    private final PatternsChartStateOwner chartStateOwner;

    public ClassicPatternsRuntimeData(LocalPatternsModel patternsModel, PatternsChartStateOwner chartStateOwner) {
        super(patternsModel);
        this.chartStateOwner = chartStateOwner;
    }

    @Override
    boolean isMouseOver(Point2D mousePoint,
                        ClassicPatternStorableModel model,
                        ClassicPattern patternData,
                        YAxisConverter yAxisConverter,
                        TimeAxisConverter timeAxisConverter,
                        XAxisConverter xConverter) {
        List<PatternLine> lines = PatternsUtil.extendPatternLinesIfPossible(patternData, chartStateOwner, timeAxisConverter);
        for (PatternLine patternLine : lines) {
            Point2D p1 = PatternBackgroundPainter.toPoint(patternLine.getStartPoint(), yAxisConverter, timeAxisConverter, xConverter);
            Point2D p2 = PatternBackgroundPainter.toPoint(patternLine.getEndPoint(), yAxisConverter, timeAxisConverter, xConverter);
            Line2D.Double line = new Line2D.Double(p1, p2);
            // ptSegDist measures to the finite segment, not its infinite line. The test is strict,
            // so a point 3.9 pixels away hits and one exactly 4 pixels away does not.
            if (line.ptSegDist(mousePoint) < 4) {
                return true;
            }
        }

        // With any other predicted-range setting, or with no predicted range, only the lines
        // count.
        if (model.getPatternDisplayParameters().getShowPredictedRange() == PatternDisplayParameters.ShowPredictedRange.ALWAYS) {
            PatternPredictedRange predictedRange = patternData.getPredictedRange();
            if (predictedRange != null) {
                Point2D startPoint = PatternBackgroundPainter.toPoint(predictedRange.getStartPoint(), yAxisConverter, timeAxisConverter, xConverter);
                Point2D endPoint = PatternBackgroundPainter.toPoint(predictedRange.getEndPoint(), yAxisConverter, timeAxisConverter, xConverter);

                // Starting from an empty rectangle at the start point and adding the end point
                // covers both corners in either order: start (100, 40) and end (60, 80) give x
                // 60..100 and y 40..80. contains excludes the right and bottom edges, and a
                // rectangle with zero width or height contains no point.
                Rectangle2D.Double area = new Rectangle2D.Double(startPoint.getX(), startPoint.getY(), 0, 0);
                area.add(endPoint);
                if (area.contains(mousePoint)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public Iterator<Pair<ClassicPatternStorableModel, List<ClassicPattern>>> iteratorInternal() {
        return new RuntimeDataIterator(classicSupplier);
    }
}
