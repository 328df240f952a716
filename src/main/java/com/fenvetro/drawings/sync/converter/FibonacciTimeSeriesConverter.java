/*
 * Converts Fibonacci time series drawings between the chart object and its data model. The shape
 * carries only begin and end anchors and a single curve. toDrawing copies those three onto a new
 * drawing with the given id, toDrawingData reads them back along with the name, and newDrawingData
 * starts both anchors as NA points.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.FibonacciTimeSeries;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.FibonacciTimeSeriesData;
import com.fenvetro.toschart.drawings.model.builder.FibonacciTimeSeriesBuilder;

class FibonacciTimeSeriesConverter extends DrawingConverter<FibonacciTimeSeries, FibonacciTimeSeriesData> {
    public static final FibonacciTimeSeriesConverter INSTANCE = new FibonacciTimeSeriesConverter();

    private FibonacciTimeSeriesConverter() {
    }

    @Override
    public FibonacciTimeSeries toDrawing(String drawingId, FibonacciTimeSeriesData timeSeriesData) {
        FibonacciTimeSeries timeSeries = new FibonacciTimeSeries(drawingId);
        timeSeries.setBegin(toChartingPoint(timeSeriesData.getStart()));
        timeSeries.setEnd(toChartingPoint(timeSeriesData.getEnd()));
        timeSeries.setCurve(toCurve(timeSeriesData.getCurve()));
        return timeSeries;
    }

    @Override
    public FibonacciTimeSeriesData newDrawingData() {
        return new FibonacciTimeSeriesBuilder(
            DrawingPoint.createNaPoint(),
            DrawingPoint.createNaPoint())
            .build();
    }

    @Override
    public FibonacciTimeSeriesData toDrawingData(FibonacciTimeSeries drawing) {
        // Begin and end go to the builder constructor in that order, matching getStart and getEnd
        // in toDrawing.
        return new FibonacciTimeSeriesBuilder(
            toDrawingPoint(drawing.getBegin()),
            toDrawingPoint(drawing.getEnd()))
            .withName(drawing.getName())
            .withCurve(toDrawingCurve(drawing.getCurve()))
            .build();
    }
}
