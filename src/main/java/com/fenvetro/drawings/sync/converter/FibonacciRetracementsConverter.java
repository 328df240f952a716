/*
 * Copies Fibonacci retracements between the drawing and its data form. The drawing's left and
 * right rays correspond to the data's leftExtended and rightExtended flags. Price and coefficient
 * label styles are translated through toNameStyle and toHorizontalLabelShowStyle. The class is
 * package-private and its constructor private, so INSTANCE is the only converter object the
 * factory can register.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.FibonacciRetracements;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.FibonacciRetracementsData;
import com.fenvetro.toschart.drawings.model.builder.FibonacciRetracementsBuilder;

class FibonacciRetracementsConverter extends DrawingConverter<FibonacciRetracements, FibonacciRetracementsData> {

    public static final FibonacciRetracementsConverter INSTANCE = new FibonacciRetracementsConverter();

    private FibonacciRetracementsConverter() {}

    @Override
    public FibonacciRetracements toDrawing(final String id, final FibonacciRetracementsData data) {
        final FibonacciRetracements retracements = new FibonacciRetracements(id);
        retracements.setLeftRay(data.isLeftExtended());
        retracements.setRightRay(data.isRightExtended());
        retracements.setPriceStyle(toNameStyle(data.getPriceStyle()));
        retracements.setCoeffStyle(toNameStyle(data.getCoeffStyle()));
        retracements.setBegin(toChartingPoint(data.getStart()));
        retracements.setEnd(toChartingPoint(data.getEnd()));
        retracements.setTrendlineCurve(toCurve(data.getTrendlineCurve()));
        retracements.setCurves(toFibonacciCurves(data.getFibonacciCurves()));
        return retracements;
    }

    @Override
    public FibonacciRetracementsData toDrawingData(final FibonacciRetracements drawing) {
        return new FibonacciRetracementsBuilder(toDrawingPoint(drawing.getBegin()), toDrawingPoint(drawing.getEnd()))
            .withName(drawing.getName())
            .withLeftExtended(drawing.isLeftRay())
            .withRightExtended(drawing.isRightRay())
            .withPriceStyle(toHorizontalLabelShowStyle(drawing.getPriceStyle()))
            .withCoeffStyle(toHorizontalLabelShowStyle(drawing.getCoeffStyle()))
            .withTrendlineCurve(toDrawingCurve(drawing.getTrendlineCurve()))
            .withFibonacciCurves(toOptionalCurves(drawing.getCurves()))
            .build();
    }

    @Override
    public FibonacciRetracementsData newDrawingData() {
        // Template data for an unplaced drawing: both anchors are NA points and the builder
        // supplies every other field.
        return new FibonacciRetracementsBuilder(DrawingPoint.createNaPoint(), DrawingPoint.createNaPoint()).build();
    }

}
