/*
 * Converts arrow markers between the data model and the charting ArrowDrawing. The data model
 * keeps direction, size and colour as flat fields, while the charting side bundles them into an
 * ArrowStyle object. toDrawing builds a new style and attaches it, and toDrawingData unpacks it
 * again; because that method calls getStyle() three times, the drawing it receives needs a
 * non-null style. Enum values pass through two static tables, and the position is a single point
 * converted by the inherited helper.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.Arrow;
import com.fenvetro.toschart.drawings.ArrowDrawing;
import com.fenvetro.toschart.drawings.ArrowStyle;
import com.fenvetro.toschart.drawings.model.ArrowData;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.builder.ArrowBuilder;

class ArrowConverter extends DrawingConverter<ArrowDrawing, ArrowData> {

    public static final ArrowConverter INSTANCE = new ArrowConverter();

    /**
     * The four directions map by identical names, one constant to one constant.
     */
    private static final DrawingStructureConverter<ArrowData.Direction, ArrowDrawing.Direction> DIRECTION = new DrawingStructureConverter<>();

    private static final DrawingStructureConverter<ArrowData.Size, Arrow.Size> SIZE = new DrawingStructureConverter<>();

    static {
        DIRECTION.addMapping(ArrowData.Direction.DOWN, ArrowDrawing.Direction.DOWN);
        DIRECTION.addMapping(ArrowData.Direction.UP, ArrowDrawing.Direction.UP);
        DIRECTION.addMapping(ArrowData.Direction.LEFT, ArrowDrawing.Direction.LEFT);
        DIRECTION.addMapping(ArrowData.Direction.RIGHT, ArrowDrawing.Direction.RIGHT);

        // Five sizes, from extra small to extra large, pair by identical names, so getOld and
        // getNew each have one answer per constant.
        SIZE.addMapping(ArrowData.Size.EXTRA_SMALL, Arrow.Size.EXTRA_SMALL);
        SIZE.addMapping(ArrowData.Size.SMALL, Arrow.Size.SMALL);
        SIZE.addMapping(ArrowData.Size.MEDIUM, Arrow.Size.MEDIUM);
        SIZE.addMapping(ArrowData.Size.LARGE, Arrow.Size.LARGE);
        SIZE.addMapping(ArrowData.Size.EXTRA_LARGE, Arrow.Size.EXTRA_LARGE);
    }

    private ArrowConverter() {
    }

    @Override
    public ArrowDrawing toDrawing(String id, ArrowData data) {
        ArrowDrawing result = new ArrowDrawing(id);
        result.setPosition(toChartingPoint(data.getPoint()));
        // A fresh style is built on every call, so the returned drawing shares no style object
        // with earlier results.
        ArrowStyle arrowStyle = new ArrowStyle();
        arrowStyle.setDirection(DIRECTION.getOld(data.getDirection()));
        arrowStyle.setSize(SIZE.getOld(data.getSize()));
        arrowStyle.setColor(toCustomColor(data.getColor()));
        result.setStyle(arrowStyle);
        return result;
    }

    @Override
    public ArrowData toDrawingData(ArrowDrawing chartingDrawing) {
        return new ArrowBuilder(toDrawingPoint(chartingDrawing.getPosition()))
                .withName(chartingDrawing.getName())
                .withColor(toDrawingColor(chartingDrawing.getStyle().getColor()))
                .withDirection(DIRECTION.getNew(chartingDrawing.getStyle().getDirection()))
                .withSize(SIZE.getNew(chartingDrawing.getStyle().getSize()))
                .build();
    }

    @Override
    public ArrowData newDrawingData() {
        return new ArrowBuilder(DrawingPoint.createNaPoint()).build();
    }
}
