/*
 * Copies a Fibonacci spiral between the drawing and its data form. ROTATION_TYPE translates the
 * data's rotation enum to and from the drawing's clockwise Boolean. The coefficient is wrapped in
 * a CoeffFibonacci on the way in and unwrapped with getCoeff on the way out. The turns, aspect
 * ratios, anchors, spiral curve and trendline curve are copied directly or through the base class
 * helpers.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.CoeffFibonacci;
import com.fenvetro.toschart.drawings.FibonacciSpiral;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.FibonacciSpiralData;
import com.fenvetro.toschart.drawings.model.builder.FibonacciSpiralBuilder;

class FibonacciSpiralConverter extends DrawingConverter<FibonacciSpiral, FibonacciSpiralData> {

    public static final FibonacciSpiralConverter INSTANCE = new FibonacciSpiralConverter();

    /**
     * Data enum on the "new" side, the drawing's clockwise flag on the "old" side. No default is
     * set, so getNew has nothing to fall back on.
     */
    private static final DrawingStructureConverter<FibonacciSpiralData.RotationType, Boolean> ROTATION_TYPE =
        new DrawingStructureConverter<>();

    static {
        // COUNTERCLOCKWISE corresponds to clockwise false, and CLOCKWISE to clockwise true. These
        // two entries are the only ones, so any other enum value or a null has no mapping.
        ROTATION_TYPE.addMapping(FibonacciSpiralData.RotationType.COUNTERCLOCKWISE, Boolean.FALSE);
        ROTATION_TYPE.addMapping(FibonacciSpiralData.RotationType.CLOCKWISE, Boolean.TRUE);
    }

    private FibonacciSpiralConverter() {}

    @Override
    public FibonacciSpiral toDrawing(final String id, final FibonacciSpiralData data) {
        final FibonacciSpiral result = new FibonacciSpiral(id);
        result.setCoeff(new CoeffFibonacci(data.getCoeff()));
        result.setTurns(data.getTurns());
        // getOld throws IllegalStateException when the rotation type has no mapping, for example a
        // null value, instead of leaving the flag unset.
        result.setClockwise(ROTATION_TYPE.getOld(data.getRotationType()));
        result.setBegin(toChartingPoint(data.getStart()));
        result.setEnd(toChartingPoint(data.getEnd()));
        result.setBaseXAspectParam(data.getXAspectRatio());
        result.setBaseYAspectParam(data.getYAspectRatio());
        result.setSpiralCurve(toCurve(data.getSpiralCurve()));
        result.setTrendlineCurve(toCurve(data.getTrendlineCurve()));
        return result;
    }

    @Override
    public FibonacciSpiralData newDrawingData() {
        return new FibonacciSpiralBuilder(DrawingPoint.createNaPoint(), DrawingPoint.createNaPoint()).build();
    }

    @Override
    public FibonacciSpiralData toDrawingData(final FibonacciSpiral drawing) {
        return new FibonacciSpiralBuilder(toDrawingPoint(drawing.getBegin()), toDrawingPoint(drawing.getEnd()))
            .withName(drawing.getName())
            .withXAspectRatio(drawing.getBaseXAspectParam())
            .withYAspectRatio(drawing.getBaseYAspectParam())
            .withCoeff(drawing.getCoeff().getCoeff())
            .withTurns(drawing.getTurns())
            .withRotationType(ROTATION_TYPE.getNew(drawing.getClockwise()))
            .withSpiralCurve(toDrawingCurve(drawing.getSpiralCurve()))
            .withTrendlineCurve(toDrawingCurve(drawing.getTrendlineCurve()))
            .build();
    }
}
