/*
 * Converts channels between the data model and the charting Channel object by copying fields one
 * for one. Two anchor points, the height, the label-box settings, the two extension flags and the
 * curve settings cross over. The data's start matches the charting begin, and its left and right
 * extended flags match the charting left and right ray. Label-box values go through inherited
 * helpers in each direction, and newDrawingData returns a channel whose two anchors are both NA
 * points.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.Channel;
import com.fenvetro.toschart.drawings.model.ChannelData;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.builder.ChannelBuilder;

class ChannelConverter extends DrawingConverter<Channel, ChannelData> {

    public static final ChannelConverter INSTANCE = new ChannelConverter();

    private ChannelConverter() {
    }

    @Override
    public Channel toDrawing(String id, ChannelData data) {
        Channel result = new Channel(id);
        result.setBegin(toChartingPoint(data.getStart()));
        result.setEnd(toChartingPoint(data.getEnd()));
        // Height is copied unconverted in both directions, so both sides share its units and sign.
        result.setHeight(data.getHeight());
        // appearance
        result.setLabelBoxPosition(toLabelBoxPosition(data.getLabelBoxLocation()));
        result.setLabelBoxShowing(toLabelBoxShowing(data.getLabelBoxShowStyle()));
        result.setLeftRay(data.isLeftExtended());
        result.setRightRay(data.isRightExtended());
        result.setCurve(toCurve(data.getCurve()));
        result.setCurves(toFibonacciCurves(data.getChannelCurves()));
        return result;
    }

    @Override
    public ChannelData toDrawingData(Channel chartingDrawing) {
        // The builder receives the anchors positionally as start then end, matching the getStart
        // and getEnd reads in toDrawing.
        return new ChannelBuilder(toDrawingPoint(chartingDrawing.getBegin()), toDrawingPoint(chartingDrawing.getEnd()))
                .withHeight(chartingDrawing.getHeight())
                .withName(chartingDrawing.getName())
                .withLabelBoxLocation(toLabelBoxLocation(chartingDrawing.getLabelBoxPosition()))
                .withLabelBoxShowStyle(toLabelBoxShowStyle(chartingDrawing.getLabelBoxShowing()))
                .withLeftExtended(chartingDrawing.isLeftRay())
                .withRightExtended(chartingDrawing.isRightRay())
                .withCurve(toDrawingCurve(chartingDrawing.getCurve()))
                .withChannelCurves(toOptionalCurves(chartingDrawing.getCurves()))
                .build();
    }

    @Override
    public ChannelData newDrawingData() {
        return new ChannelBuilder(DrawingPoint.createNaPoint(), DrawingPoint.createNaPoint()).build();
    }
}
