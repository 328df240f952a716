/*
 * Converts regression line drawings between the chart object and its data model: start and finish
 * points, price type, curve, label box location and show style, and left and right rays. toDrawing
 * hands field copying to setRegLineFields, which RegressionChannelConverter also calls for
 * channels. toDrawingData rebuilds the data, including the name. newDrawingData starts both points
 * as NA points.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.RegressionLine;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.RegressionLineData;
import com.fenvetro.toschart.drawings.model.builder.RegressionLineBuilder;

class RegressionLineConverter extends DrawingConverter<RegressionLine, RegressionLineData> {
    public static final RegressionLineConverter INSTANCE = new RegressionLineConverter();

    private RegressionLineConverter() {
    }

    @Override
    public RegressionLine toDrawing(String drawingId, RegressionLineData regLineData) {
        RegressionLine regressionLine = new RegressionLine(drawingId);
        setRegLineFields(regressionLine, regLineData);
        return regressionLine;
    }

    /**
     * Static and protected so the channel converter can fill the line part of a RegressionChannel.
     * A field added here reaches both lines and channels, but the reverse path is written
     * separately in each converter's toDrawingData.
     */
    protected static void setRegLineFields(RegressionLine regressionLine, RegressionLineData regLineData) {
        // Price type, label box position and label box showing each use a helper pair, reversed in
        // toDrawingData by toNewPriceType, toLabelBoxLocation and toLabelBoxShowStyle.
        regressionLine.setPrice(toOldPriceType((regLineData.getPrice())));
        // The data's start and end points become the drawing's start and finish points;
        // toDrawingData passes them back to the builder constructor in the same order.
        regressionLine.setStartPoint(toChartingPoint(regLineData.getStartPoint()));
        regressionLine.setFinishPoint(toChartingPoint(regLineData.getEndPoint()));
        regressionLine.setCurve(toCurve(regLineData.getCurve()));
        regressionLine.setLabelBoxPosition(toLabelBoxPosition(regLineData.getLabelBoxLocation()));
        regressionLine.setLabelBoxShowing(toLabelBoxShowing(regLineData.getLabelBoxShowStyle()));
        regressionLine.setLeftRay(regLineData.isLeftExtended());
        regressionLine.setRightRay(regLineData.isRightExtended());
    }

    @Override
    public RegressionLineData toDrawingData(RegressionLine regLine) {
        return new RegressionLineBuilder(
            toDrawingPoint(regLine.getStartPoint()),
            toDrawingPoint(regLine.getFinishPoint()))
            .withName(regLine.getName())
            .withPrice(toNewPriceType(regLine.getPrice()))
            .withCurve(toDrawingCurve(regLine.getCurve()))
            .withLabelBoxLocation(toLabelBoxLocation(regLine.getLabelBoxPosition()))
            .withLabelBoxShowStyle(toLabelBoxShowStyle(regLine.getLabelBoxShowing()))
            .withLeftExtended(regLine.isLeftRay())
            .withRightExtended(regLine.isRightRay())
            .build();
    }

    @Override
    public RegressionLineData newDrawingData() {
        return new RegressionLineBuilder(DrawingPoint.createNaPoint(), DrawingPoint.createNaPoint()).build();
    }
}
