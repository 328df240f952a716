/*
 * Converts price level drawings between the chart object and its data model. The data keeps a
 * start point and an end time, while the drawing keeps begin and end points. So toDrawing builds
 * the end point from the end time and the start price, and toDrawingData gives the builder the
 * begin point and the drawing's end time. Both labels use the horizontal label style helpers.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.PriceLevel;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.PriceLevelData;
import com.fenvetro.toschart.drawings.model.builder.PriceLevelBuilder;

class PriceLevelConverter extends DrawingConverter<PriceLevel, PriceLevelData> {
    public static final PriceLevelConverter INSTANCE = new PriceLevelConverter();

    private PriceLevelConverter() {
    }

    @Override
    public PriceLevel toDrawing(String drawingId, PriceLevelData priceLevelData) {
        PriceLevel priceLevel = new PriceLevel(drawingId);
        priceLevel.setBeginNoEvent(toChartingPoint(priceLevelData.getStart()));
        // Example: a start at time t1 and price 105.5 with end time t2 gives an end point of (t2,
        // 105.5).
        priceLevel.setEnd(toChartingPoint(
            new DrawingPoint(priceLevelData.getEndTime(), priceLevelData.getStart().getValue())));
        //we are ignoring endPrice, notice that begin and end must be the same due to drawing def,
        // so we can use start price for end point
        priceLevel.setCurve(toCurve(priceLevelData.getCurve()));
        // The name label is written with setNameStyleOnly and read back with getNameStyleOnly;
        // both label styles use toNameStyle here and toHorizontalLabelShowStyle in toDrawingData.
        priceLevel.setNameStyleOnly(toNameStyle(priceLevelData.getNameLabelStyle()));
        priceLevel.setPriceStyle(toNameStyle(priceLevelData.getPriceLabelStyle()));
        priceLevel.setLeftRay(priceLevelData.isLeftExtended());
        priceLevel.setRightRay(priceLevelData.isRightExtended());
        return priceLevel;
    }

    @Override
    public PriceLevelData toDrawingData(PriceLevel priceLevel) {
        // Only the begin point's price survives; the end point contributes just its time, through
        // takeEndTime.
        return new PriceLevelBuilder(
            toDrawingPoint(priceLevel.getBeginChartingPoint()),
            priceLevel.takeEndTime())
            .withName(priceLevel.getName())
            .withCurve(toDrawingCurve(priceLevel.getCurve()))
            .withNameLabelStyle(toHorizontalLabelShowStyle(priceLevel.getNameStyleOnly()))
            .withPriceLabelStyle(toHorizontalLabelShowStyle(priceLevel.getPriceStyle()))
            .withLeftExtended(priceLevel.isLeftRay())
            .withRightExtended(priceLevel.isRightRay())
            .build();
    }

    @Override
    public PriceLevelData newDrawingData() {
        // The second argument is the end time, which is 0 for a new drawing alongside its NA start
        // point.
        return new PriceLevelBuilder(DrawingPoint.createNaPoint(), 0).build();
    }

}
