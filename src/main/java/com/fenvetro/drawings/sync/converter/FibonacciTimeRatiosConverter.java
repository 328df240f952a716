/*
 * Converts Fibonacci time ratio drawings both ways between the chart object and its data model,
 * using two anchors, begin and end. toDrawing fills a new drawing from the data, and toDrawingData
 * rebuilds the data from the drawing, including its name. newDrawingData gives a model with both
 * anchors as NA points. Unlike the extension converter, this shape has no middle point and no
 * extension curve.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.FibonacciTimeRatios;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.FibonacciTimeRatiosData;
import com.fenvetro.toschart.drawings.model.builder.FibonacciTimeRatiosBuilder;

class FibonacciTimeRatiosConverter extends DrawingConverter<FibonacciTimeRatios, FibonacciTimeRatiosData> {
    public static final FibonacciTimeRatiosConverter INSTANCE = new FibonacciTimeRatiosConverter();

    private FibonacciTimeRatiosConverter() {
    }

    @Override
    public FibonacciTimeRatios toDrawing(String drawingId, FibonacciTimeRatiosData data) {
        FibonacciTimeRatios timeRatios = new FibonacciTimeRatios(drawingId);

        // The data's start-ratio enum collapses to a boolean: only BEGIN gives true, so any other
        // position means levels start from the end point.
        timeRatios.setStartLevelsFromBeginPoint(data.getStartRatio() == FibonacciTimeRatiosData.StartRatioPosition.BEGIN);
        timeRatios.setNameStyle(toNameStyleVertical(data.getCoeffStyle()));
        timeRatios.setDateStyle(toNameStyleVertical(data.getDateStyle()));
        // The ratio calculation type becomes the drawing's boolean flag;
        // toNewRationCalculationType turns it back in toDrawingData.
        timeRatios.setTimeBasedCalculation(toOldRationCalculationType(data.getRatioCalculation()));
        timeRatios.setUpperRay(data.isTopExtended());
        timeRatios.setLowerRay(data.isBottomExtended());
        timeRatios.setBegin(toChartingPoint(data.getStart()));
        timeRatios.setEnd(toChartingPoint(data.getEnd()));
        timeRatios.setTrendlineCurve(toCurve(data.getTrendlineCurve()));
        timeRatios.setCurves(toFibonacciCurves(data.getFibonacciCurves()));

        return timeRatios;
    }

    @Override
    public FibonacciTimeRatiosData toDrawingData(FibonacciTimeRatios drawing) {
        return new FibonacciTimeRatiosBuilder(
            toDrawingPoint(drawing.getBegin()),
            toDrawingPoint(drawing.getEnd()))
            .withName(drawing.getName())
            .withTopExtended(drawing.isUpperRay())
            .withBottomExtended(drawing.isLowerRay())
            .withStartRatio(drawing.isStartLevelsFromBeginPoint()
                ? FibonacciTimeRatiosData.StartRatioPosition.BEGIN
                : FibonacciTimeRatiosData.StartRatioPosition.END)
            .withCoeffStyle(toVerticalLabelShowStyle(drawing.getNameStyle()))
            .withDateStyle(toVerticalLabelShowStyle(drawing.getDateStyle()))
            .withRatioCalculation(toNewRationCalculationType(drawing.isTimeBasedCalculation()))
            .withTrendlineCurve(toDrawingCurve(drawing.getTrendlineCurve()))
            .withFibonacciCurves(toOptionalCurves(drawing.getCurves()))
            .build();
    }

    @Override
    public FibonacciTimeRatiosData newDrawingData() {
        return new FibonacciTimeRatiosBuilder(
            DrawingPoint.createNaPoint(),
            DrawingPoint.createNaPoint())
            .build();
    }
}
