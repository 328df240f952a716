/*
 * Converts Gann fan drawings between the chart object and its data model: two anchors, a set of
 * ratio curves and a trend line curve. Ratio curves go through toRatioCurves one way and
 * toOptionalRatioCurves the other, rather than the Fibonacci curve helpers the other fan-like
 * converters use. newDrawingData starts both anchors as NA points.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.GannFans;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.GannFansData;
import com.fenvetro.toschart.drawings.model.builder.GannFansBuilder;

public class GannFansConverter extends DrawingConverter<GannFans, GannFansData> {
    /**
     * Shared instance used by callers; this class declares no private constructor, so nothing here
     * stops further instances.
     */
    public static final GannFansConverter INSTANCE = new GannFansConverter();

    @Override
    GannFans toDrawing(String drawingId, GannFansData data) {
        GannFans result = new GannFans(drawingId);
        result.setBegin(toChartingPoint(data.getStart()));
        result.setEnd(toChartingPoint(data.getEnd()));
        result.setCurves(toRatioCurves(data.getRatioCurves()));
        result.setTrendlineCurve(toCurve(data.getTrendlineCurve()));
        return result;
    }

    @Override
    public GannFansData toDrawingData(GannFans drawing) {
        return new GannFansBuilder(
            toDrawingPoint(drawing.getBegin()),
            toDrawingPoint(drawing.getEnd()))
            .withName(drawing.getName())
            .withRatioCurves(toOptionalRatioCurves(drawing.getCurves()))
            .withTrendlineCurve(toDrawingCurve(drawing.getTrendlineCurve()))
            .build();
    }

    @Override
    public GannFansData newDrawingData() {
        return new GannFansBuilder(
            DrawingPoint.createNaPoint(),
            DrawingPoint.createNaPoint())
            .build();
    }
}
