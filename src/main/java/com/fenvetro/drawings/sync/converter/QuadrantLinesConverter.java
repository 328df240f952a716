/*
 * Converts quadrant lines drawings between the chart object and its data model: two anchors, level
 * curves, a trend line curve, three label styles and left and right ray flags. toDrawing copies
 * each data field onto a new drawing with the given id, and toDrawingData reads each one back,
 * plus the name. The level curves reuse the Fibonacci curve helpers: toFibonacciCurves one way,
 * toOptionalCurves the other. newDrawingData starts both anchors as NA points.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.QuadrantLines;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.QuadrantLinesData;
import com.fenvetro.toschart.drawings.model.builder.QuadrantLinesBuilder;

public class QuadrantLinesConverter extends DrawingConverter<QuadrantLines, QuadrantLinesData> {
    public static final QuadrantLinesConverter INSTANCE = new QuadrantLinesConverter();

    private QuadrantLinesConverter() {
    }

    @Override
    public QuadrantLines toDrawing(String drawingId, QuadrantLinesData quadrantLinesData) {
        QuadrantLines quadrantLines = new QuadrantLines(drawingId);
        quadrantLines.setBegin(toChartingPoint(quadrantLinesData.getStart()));
        quadrantLines.setEnd(toChartingPoint(quadrantLinesData.getEnd()));
        quadrantLines.setCurves(toFibonacciCurves(quadrantLinesData.getCurves()));
        quadrantLines.setTrendlineCurve(toCurve(quadrantLinesData.getTrendlineCurve()));
        // The three label styles pair up as coefficient to coefficient, name label to drawing-name
        // style, and price to price, each through toNameStyle. toDrawingData reverses each pair
        // with toHorizontalLabelShowStyle, so crossing a pair in only one direction would swap
        // labels on a round trip.
        quadrantLines.setCoeffStyle(toNameStyle(quadrantLinesData.getCoeffLabelStyle()));
        quadrantLines.setDrawingNameStyle(toNameStyle(quadrantLinesData.getNameLabelStyle()));
        quadrantLines.setPriceStyle(toNameStyle(quadrantLinesData.getPriceLabelStyle()));
        // The left and right extension flags map directly to the drawing's rays and come back
        // unchanged in toDrawingData.
        quadrantLines.setLeftRay(quadrantLinesData.isLeftExtended());
        quadrantLines.setRightRay(quadrantLinesData.isRightExtended());
        return quadrantLines;
    }

    @Override
    public QuadrantLinesData toDrawingData(QuadrantLines quadrantLines) {
        return new QuadrantLinesBuilder(
            toDrawingPoint(quadrantLines.getBegin()),
            toDrawingPoint(quadrantLines.getEnd()))
            .withName(quadrantLines.getName())
            .withQuadrantCurves(toOptionalCurves(quadrantLines.getCurves()))
            .withTrendlineCurve(toDrawingCurve(quadrantLines.getTrendlineCurve()))
            .withCoeffLabelStyle(toHorizontalLabelShowStyle(quadrantLines.getCoeffStyle()))
            .withNameLabelStyle(toHorizontalLabelShowStyle(quadrantLines.getDrawingNameStyle()))
            .withPriceLabelStyle(toHorizontalLabelShowStyle(quadrantLines.getPriceStyle()))
            .withLeftExtended(quadrantLines.isLeftRay())
            .withRightExtended(quadrantLines.isRightRay())
            .build();
    }

    @Override
    public QuadrantLinesData newDrawingData() {
        return new QuadrantLinesBuilder(DrawingPoint.createNaPoint(), DrawingPoint.createNaPoint()).build();
    }

}
