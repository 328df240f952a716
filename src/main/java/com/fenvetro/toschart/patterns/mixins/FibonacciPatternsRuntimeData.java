/*
 * Holds the Fibonacci pattern models of the local patterns model and answers hit tests for them.
 * Iteration yields each model paired with its patterns through a RuntimeDataIterator fed by a
 * supplier of the current Fibonacci models. isMouseOver converts each pattern point to screen
 * coordinates and checks the mouse against every segment between consecutive points.
 */
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.patterns.model.FibonacciDisplayParameters;
import com.fenvetro.toschart.patterns.model.FibonacciPattern;
import com.fenvetro.toschart.patterns.model.FibonacciPatternName;
import com.fenvetro.toschart.patterns.model.FibonacciPatternParameters;
import com.fenvetro.toschart.patterns.model.FibonacciPatternStorableModel;
import com.fenvetro.toschart.patterns.model.FibonacciQueryModel;
import com.fenvetro.toschart.patterns.model.LocalPatternsModel;
import com.fenvetro.util.Pair;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

/** Stores patterns that are used on the chart */
public class FibonacciPatternsRuntimeData
    extends BasePatternsRuntimeData<FibonacciPattern, FibonacciQueryModel, FibonacciPatternParameters, FibonacciPatternName, FibonacciDisplayParameters, FibonacciPatternStorableModel> {

    /**
     * Field initializers run after the super constructor returns. The supplier calls getFibModels
     * on each get, so every iteration reads the list as it is at that moment.
     */
    private final Supplier<List<FibonacciPatternStorableModel>> fibSupplier = patternsModel::getFibModels;

    public FibonacciPatternsRuntimeData(LocalPatternsModel patternsModel) {
        super(patternsModel);
    }

    @Override
    boolean isMouseOver(Point2D mousePoint, FibonacciPatternStorableModel model, FibonacciPattern patternData,
                        YAxisConverter yAxisConverter, TimeAxisConverter timeAxisConverter,
                        XAxisConverter xConverter) {
        // The first point only seeds the segment chain; a pattern with fewer than two points can
        // never be hit.
        Point2D initialPoint = null;
        for (ChartingPoint point : patternData.getSegments()) {
            Point2D endPoint = PatternBackgroundPainter.toPoint(
                    point, yAxisConverter, timeAxisConverter, xConverter);

            Line2D.Double line = null;
            if (initialPoint != null) {
                line = new Line2D.Double(initialPoint, endPoint);
                // A hit means the mouse lies less than 4 units from the segment; a point 3 units
                // off returns true at once, skipping the remaining segments.
                if (line.ptSegDist(mousePoint) < 4) {
                    return true;
                }
            }
            initialPoint = endPoint;
        }
        return false;
    }

    @Override
    public Iterator<Pair<FibonacciPatternStorableModel, List<FibonacciPattern>>> iteratorInternal() {
        // Each call builds a fresh iterator, so separate loops over the runtime data do not share
        // position.
        return new RuntimeDataIterator(fibSupplier);
    }
}
