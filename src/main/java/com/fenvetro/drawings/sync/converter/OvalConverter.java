/*
 * Converts oval drawings between the chart object and its data model using the top-left and
 * bottom-right bounding corners and a color. toDrawing copies the corners and color onto a new
 * drawing. toDrawingData reads them back along with the name. newDrawingData starts both corners
 * as NA points.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.Oval;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.OvalData;
import com.fenvetro.toschart.drawings.model.builder.OvalBuilder;

class OvalConverter extends DrawingConverter<Oval, OvalData> {
    public static final OvalConverter INSTANCE = new OvalConverter();

    private OvalConverter() {
    }

    @Override
    public Oval toDrawing(String drawingId, OvalData ovalData) {
        Oval oval = new Oval(drawingId);
        oval.setUpLeft(toChartingPoint(ovalData.getTopLeft()));
        oval.setDownRight(toChartingPoint(ovalData.getDownRight()));
        // Color goes out through toChartColor and comes back in toDrawingData through
        // toDrawingColor, which reads getChartColor.
        oval.setColor(toChartColor(ovalData.getColor()));
        return oval;
    }

    @Override
    public OvalData newDrawingData() {
        return new OvalBuilder(
            DrawingPoint.createNaPoint(),
            DrawingPoint.createNaPoint())
            .build();
    }

    @Override
    public OvalData toDrawingData(Oval oval) {
        return new OvalBuilder(
            toDrawingPoint(oval.getUpLeft()),
            toDrawingPoint(oval.getDownRight()))
            .withColor(toDrawingColor(oval.getChartColor()))
            .withName(oval.getName())
            .build();
    }

}
