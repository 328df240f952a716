/*
 * Converts a time-level drawing to and from its stored data through one shared instance. The data
 * keeps a start point plus a single end value, so the chart line's end is rebuilt at the start's
 * time. Label styles, rays and curve pass through helpers of the base converter.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.TimeLevelDrawing;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.TimeLevelData;
import com.fenvetro.toschart.drawings.model.builder.TimeLevelBuilder;

/**
 * Converts TimeLevelData to TimeLevelDrawing and vice versa.
 */
class TimeLevelConverter extends DrawingConverter<TimeLevelDrawing, TimeLevelData> {

    public static final TimeLevelConverter INSTANCE = new TimeLevelConverter();

    private TimeLevelConverter() {

    }

    @Override
    public TimeLevelDrawing toDrawing(String id, TimeLevelData data) {
        TimeLevelDrawing tl = new TimeLevelDrawing(id);
        DrawingPoint start = data.getStart();
        tl.setBegin(toChartingPoint(start));
        // The end shares the start's time and takes only the stored end value. For example, start
        // (t, 10.0) with end value 12.5 gives end (t, 12.5).
        tl.setEnd(toChartingPoint(new DrawingPoint(start.getTime(), data.getEndValue())));
        tl.setNameStyle(toNameStyleVertical(data.getNameLabelStyle()));
        tl.setDateStyle(toNameStyleVertical(data.getTimeLabelStyle()));
        tl.setLowerRay(data.isBottomExtended());
        tl.setUpperRay(data.isTopExtended());
        tl.setCurve(toCurve(data.getCurve()));
        return tl;
    }

    @Override
    public TimeLevelData toDrawingData(TimeLevelDrawing drawing) {
        // Only the value of the end point is stored, which matches how toDrawing rebuilds the end
        // from the start's time. The end's own time is not kept.
        return new TimeLevelBuilder(
            toDrawingPoint(drawing.getBegin()),
            drawing.getEnd().getValue()
        )
            .withName(drawing.getName())
            .withCurve(toDrawingCurve(drawing.getCurve()))
            .withNameLabelStyle(toVerticalLabelShowStyle(drawing.getNameStyle()))
            .withTimeLabelStyle(toVerticalLabelShowStyle(drawing.getDateStyle()))
            .withBottomExtended(drawing.isLowerRay())
            .withTopExtended(drawing.isUpperRay())
            .build();
    }

    @Override
    public TimeLevelData newDrawingData() {
        // Default data has a not-available start and an end value of 0.0.
        return new TimeLevelBuilder(DrawingPoint.createNaPoint(), 0.0).build();
    }

}
