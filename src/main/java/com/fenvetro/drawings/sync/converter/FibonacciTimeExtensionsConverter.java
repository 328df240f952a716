/*
 * Converts Fibonacci time extension drawings both ways between the chart object and its data
 * model, which a builder creates. toDrawing copies every data field onto a new drawing keyed by
 * the given id. toDrawingData reads the same fields back, plus the name. newDrawingData yields a
 * model whose three anchors are all NA points. The helpers come from DrawingConverter, and each
 * setter in toDrawing has a matching call in toDrawingData, so any new field needs both
 * directions.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.FibonacciTimeExtensions;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.FibonacciTimeExtensionsData;
import com.fenvetro.toschart.drawings.model.builder.FibonacciTimeExtensionsBuilder;

class FibonacciTimeExtensionsConverter extends DrawingConverter<FibonacciTimeExtensions, FibonacciTimeExtensionsData> {
    /**
     * Shared instance; the private constructor stops other code from creating more, so callers go
     * through this field.
     */
    public static final FibonacciTimeExtensionsConverter INSTANCE = new FibonacciTimeExtensionsConverter();

    private FibonacciTimeExtensionsConverter() {
    }

    @Override
    public FibonacciTimeExtensions toDrawing(String drawingId, FibonacciTimeExtensionsData timeExtensionData) {
        FibonacciTimeExtensions result = new FibonacciTimeExtensions(drawingId);
        result.setUpperRay(timeExtensionData.isTopExtended());
        result.setLowerRay(timeExtensionData.isBottomExtended());
        // The data's coefficient style becomes the drawing's name style; toDrawingData maps it
        // back with toVerticalLabelShowStyle, just as it does for the date style.
        result.setNameStyle(toNameStyleVertical(timeExtensionData.getCoeffStyle()));
        result.setDateStyle(toNameStyleVertical(timeExtensionData.getDateStyle()));
        result.setBegin(toChartingPoint(timeExtensionData.getStart()));
        result.setEnd(toChartingPoint(timeExtensionData.getEnd()));
        result.setMiddle(toChartingPoint(timeExtensionData.getMiddle()));
        result.setCurves(toFibonacciCurves(timeExtensionData.getFibonacciCurves()));
        result.setTrendlineCurve(toCurve(timeExtensionData.getTrendlineCurve()));
        result.setExtensionCurve(toCurve(timeExtensionData.getExtensionCurve()));
        // The data holds a ratio-calculation type while the drawing holds a boolean;
        // toOldRationCalculationType and toNewRationCalculationType translate between the two.
        result.setTimeBasedCalculation(toOldRationCalculationType(timeExtensionData.getRatioCalculation()));
        return result;
    }

    @Override
    public FibonacciTimeExtensionsData newDrawingData() {
        // The builder needs the start, end and middle anchors up front, and each one starts here
        // as an NA point.
        return new FibonacciTimeExtensionsBuilder(
            DrawingPoint.createNaPoint(),
            DrawingPoint.createNaPoint(),
            DrawingPoint.createNaPoint()).build();
    }

    @Override
    public FibonacciTimeExtensionsData toDrawingData(FibonacciTimeExtensions drawing) {
        // Constructor order is begin, end, middle, matching getStart, getEnd and getMiddle in
        // toDrawing; swapping two arguments would move anchors on a round trip.
        return new FibonacciTimeExtensionsBuilder(
            toDrawingPoint(drawing.getBegin()),
            toDrawingPoint(drawing.getEnd()),
            toDrawingPoint(drawing.getMiddle()))
            .withName(drawing.getName())
            .withTopExtended(drawing.isUpperRay())
            .withBottomExtended(drawing.isLowerRay())
            .withCoeffStyle(toVerticalLabelShowStyle(drawing.getNameStyle()))
            .withDateStyle(toVerticalLabelShowStyle(drawing.getDateStyle()))
            .withRatioCalculation(toNewRationCalculationType(drawing.isTimeBasedCalculation()))
            .withFibonacciCurves(toOptionalCurves(drawing.getCurves()))
            .withTrendlineCurve(toDrawingCurve(drawing.getTrendlineCurve()))
            .withExtensionCurve(toDrawingCurve(drawing.getExtensionCurve()))
            .build();
    }

}
