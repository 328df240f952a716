/*
 * Copies Fibonacci fans between the drawing and its data form. Only the curves, the trendline
 * curve and the two anchor points travel in both directions; the name is written to data only.
 * newDrawingData gives a template with both anchors as NA points.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.FibonacciFans;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.FibonacciFansData;
import com.fenvetro.toschart.drawings.model.builder.FibonacciFansBuilder;

public class FibonacciFansConverter extends DrawingConverter<FibonacciFans, FibonacciFansData> {

    public static final FibonacciFansConverter INSTANCE = new FibonacciFansConverter();

    @Override
    public FibonacciFans toDrawing(final String id, final FibonacciFansData data) {
        final FibonacciFans result = new FibonacciFans(id);
        result.setCurves(toFibonacciCurves(data.getFibonacciCurves()));
        result.setTrendlineCurve(toCurve(data.getTrendlineCurve()));
        result.setBegin(toChartingPoint(data.getStart()));
        result.setEnd(toChartingPoint(data.getEnd()));
        return result;
    }

    @Override
    public FibonacciFansData toDrawingData(final FibonacciFans drawing) {
        return new FibonacciFansBuilder(toDrawingPoint(drawing.getBegin()), toDrawingPoint(drawing.getEnd()))
            .withName(drawing.getName())
            .withFibonacciCurves(toOptionalCurves(drawing.getCurves()))
            .withTrendlineCurve(toDrawingCurve(drawing.getTrendlineCurve()))
            .build();
    }

    @Override
    public FibonacciFansData newDrawingData() {
        return new FibonacciFansBuilder(DrawingPoint.createNaPoint(), DrawingPoint.createNaPoint()).build();
    }
}
