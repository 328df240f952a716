/*
 * Converts rectangle drawings between the chart object and its data model. It carries the top-left
 * and bottom-right corners and a color, plus the name on the way back. newDrawingData starts both
 * corners as NA points.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.RectangleDrawing;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.RectangleData;
import com.fenvetro.toschart.drawings.model.builder.RectangleBuilder;

class RectangleConverter extends DrawingConverter<RectangleDrawing, RectangleData> {
    public static final RectangleConverter INSTANCE = new RectangleConverter();

    private RectangleConverter() {
    }

    @Override
    public RectangleDrawing toDrawing(String drawingId, RectangleData rectangleData) {
        RectangleDrawing rectangle = new RectangleDrawing(drawingId);
        rectangle.setUpLeft(toChartingPoint(rectangleData.getTopLeft()));
        rectangle.setDownRight(toChartingPoint(rectangleData.getDownRight()));
        // Color goes out through toChartColor and comes back through toDrawingColor from
        // getChartColor, the same pairing the oval converter uses.
        rectangle.setColor(toChartColor(rectangleData.getColor()));
        return rectangle;
    }

    @Override
    public RectangleData toDrawingData(RectangleDrawing rectangle) {
        return new RectangleBuilder(
            toDrawingPoint(rectangle.getUpLeft()),
            toDrawingPoint(rectangle.getDownRight()))
            .withColor(toDrawingColor(rectangle.getChartColor()))
            .withName(rectangle.getName())
            .build();
    }

    @Override
    public RectangleData newDrawingData() {
        return new RectangleBuilder(DrawingPoint.createNaPoint(), DrawingPoint.createNaPoint()).build();
    }

}
