/*
 * Converts cycle brackets, which are defined by a start time and a period rather than by chart
 * points, between the data model and the charting CycleBrackets. The painting-style enum and the
 * charting arc flag are translated inline rather than through a table.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.CycleBrackets;
import com.fenvetro.toschart.drawings.model.CycleBracketsData;
import com.fenvetro.toschart.drawings.model.builder.CycleBracketsBuilder;

class CycleBracketsConverter extends DrawingConverter<CycleBrackets, CycleBracketsData> {

    public static final CycleBracketsConverter INSTANCE = new CycleBracketsConverter();

    private CycleBracketsConverter() {
    }

    @Override
    public CycleBrackets toDrawing(String id, CycleBracketsData data) {
        CycleBrackets result = new CycleBrackets(id);
        result.setStartTime(data.getTime());
        result.setPeriod(data.getPeriod());
        result.setCurve(toCurve(data.getCurve()));
        // Only ARCS gives true. Any other style, such as LINES, gives false, which toDrawingData
        // turns back into LINES.
        result.setArcStyle(data.getPaintingStyle() == CycleBracketsData.PaintingStyle.ARCS);
        return result;
    }

    @Override
    public CycleBracketsData toDrawingData(CycleBrackets chartingDrawing) {
        return new CycleBracketsBuilder(chartingDrawing.getStartTime(), chartingDrawing.getPeriod())
                .withName(chartingDrawing.getName())
                .withCurve(toDrawingCurve(chartingDrawing.getCurve()))
                .withPaintingStyle(chartingDrawing.isArcStyle() ? CycleBracketsData.PaintingStyle.ARCS : CycleBracketsData.PaintingStyle.LINES)
                .build();
    }

    @Override
    public CycleBracketsData newDrawingData() {
        // The builder takes the start time and then the period, as in toDrawingData, so the
        // default model has start time 0 and period 1.
        return new CycleBracketsBuilder(0L, 1).build();
    }
}
