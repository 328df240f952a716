/*
 * Converts trend lines to and from their stored data through one shared instance. Arrow styles go
 * through a two-way table filled in the static block, where getOld gives the chart arrow type and
 * getNew gives the data style. Label box, curve and both end points use helpers from the base
 * converter, and both points are kept in full.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.TrendLine;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.TrendlineData;
import com.fenvetro.toschart.drawings.model.builder.TrendlineBuilder;

/**
 * Converts TrendlineData to TrendLine and vice versa.
 */
class TrendlineConverter extends DrawingConverter<TrendLine, TrendlineData> {

    /**
     * The table is declared before INSTANCE, so the table object exists when the instance is
     * built. The static block then fills it, and the private constructor does not use it.
     */
    private static final DrawingStructureConverter<TrendlineData.ArrowStyle, TrendLine.ArrowType> ARROW_TYPES = new DrawingStructureConverter<>();

    public static final TrendlineConverter INSTANCE = new TrendlineConverter();

    static {
        // Data LEFT/RIGHT name a side, while chart BEGIN/END name a point: LEFT maps to the arrow
        // at the begin point, and TWO_SIDED maps to BOTH.
        ARROW_TYPES.addMapping(TrendlineData.ArrowStyle.LEFT, TrendLine.ArrowType.BEGIN);
        ARROW_TYPES.addMapping(TrendlineData.ArrowStyle.RIGHT, TrendLine.ArrowType.END);
        ARROW_TYPES.addMapping(TrendlineData.ArrowStyle.TWO_SIDED, TrendLine.ArrowType.BOTH);
        ARROW_TYPES.addMapping(TrendlineData.ArrowStyle.NONE, TrendLine.ArrowType.NONE);
    }

    private TrendlineConverter() {

    }

    @Override
    public TrendLine toDrawing(String id, TrendlineData data) {
        TrendLine drawing = new TrendLine(id);
        drawing.setArrowType(ARROW_TYPES.getOld(data.getArrowStyle()));
        drawing.setLabelBoxPosition(toLabelBoxPosition(data.getLabelBoxLocation()));
        drawing.setLabelBoxShowing(toLabelBoxShowing(data.getLabelBoxShowStyle()));
        drawing.setCurve(toCurve(data.getCurve()));

        // The right and left rays come from the data's right and left extension flags.
        // toDrawingData reads them back the same way, so they round-trip unchanged.
        drawing.setRightRay(data.isRightExtended());
        drawing.setLeftRay(data.isLeftExtended());

        drawing.setBegin(toChartingPoint(data.getStart()));
        drawing.setEnd(toChartingPoint(data.getEnd()));

        return drawing;
    }

    @Override
    public TrendlineData toDrawingData(TrendLine drawing) {
        return new TrendlineBuilder(
            toDrawingPoint(drawing.getBegin()),
            toDrawingPoint(drawing.getEnd())
        )
            .withName(drawing.getName())
            .withArrowStyle(ARROW_TYPES.getNew(drawing.getArrowType()))
            .withLabelBoxLocation(toLabelBoxLocation(drawing.getLabelBoxPosition()))
            .withLabelBoxShowStyle(toLabelBoxShowStyle(drawing.getLabelBoxShowing()))
            .withCurve(toDrawingCurve(drawing.getCurve()))
            .withRightExtended(drawing.isRightRay())
            .withLeftExtended(drawing.isLeftRay())
            .build();
    }

    @Override
    public TrendlineData newDrawingData() {
        // Default data has both points not available and leaves every other field to the builder.
        return new TrendlineBuilder(DrawingPoint.createNaPoint(), DrawingPoint.createNaPoint()).build();
    }

}
