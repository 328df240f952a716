/*
 * Copies Fibonacci arcs between the chart drawing and its data form in both directions. Both sides
 * carry the same fields: the fibonacci curves, the trendline curve, start and end points, and the
 * x and y aspect ratios. Curves and points pass through the base class helpers toCurve,
 * toFibonacciCurves, toChartingPoint and their reverse counterparts.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.FibonacciArcs;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.FibonacciArcsData;
import com.fenvetro.toschart.drawings.model.builder.FibonacciArcsBuilder;

public class FibonacciArcsConverter extends DrawingConverter<FibonacciArcs, FibonacciArcsData> {

    public static final FibonacciArcsConverter INSTANCE = new FibonacciArcsConverter();

    @Override
    public FibonacciArcs toDrawing(final String id, final FibonacciArcsData data) {
        final FibonacciArcs result = new FibonacciArcs(id);
        result.setCurves(toFibonacciCurves(data.getFibonacciCurves()));
        result.setTrendlineCurve(toCurve(data.getTrendlineCurve()));
        result.setBegin(toChartingPoint(data.getStart()));
        result.setEnd(toChartingPoint(data.getEnd()));
        result.setBaseXAspectParam(data.getXAspectRatio());
        result.setBaseYAspectParam(data.getYAspectRatio());
        return result;
    }

    @Override
    public FibonacciArcsData newDrawingData() {
        // Template data for a drawing not yet placed: both anchors are NA points and every other
        // field keeps the builder's value.
        return new FibonacciArcsBuilder(DrawingPoint.createNaPoint(), DrawingPoint.createNaPoint()).build();
    }

    @Override
    public FibonacciArcsData toDrawingData(final FibonacciArcs drawing) {
        return new FibonacciArcsBuilder(toDrawingPoint(drawing.getBegin()), toDrawingPoint(drawing.getEnd()))
            .withName(drawing.getName())
            .withXAspectRatio(drawing.getBaseXAspectParam())
            .withYAspectRatio(drawing.getBaseYAspectParam())
            .withFibonacciCurves(toOptionalCurves(drawing.getCurves()))
            .withTrendlineCurve(toDrawingCurve(drawing.getTrendlineCurve()))
            .build();
    }
}
