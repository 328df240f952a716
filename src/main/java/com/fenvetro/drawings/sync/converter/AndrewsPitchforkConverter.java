/*
 * Translates an Andrews pitchfork between its serialisable data model and the charting object, in
 * both directions, through one shared stateless instance. toDrawing copies the mode, the
 * coefficient style, the three anchor points and four curve settings onto a fresh charting object,
 * and toDrawingData reads the same fields back through a builder. newDrawingData supplies an empty
 * model whose anchors are all NA points. Enum values are translated by two static two-way tables
 * filled once when the class is initialised, while points and curves go through helpers inherited
 * from DrawingConverter.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.AndrewPitchfork;
import com.fenvetro.toschart.drawings.model.AndrewsPitchforkData;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.builder.AndrewsPitchforkBuilder;

class AndrewsPitchforkConverter extends DrawingConverter<AndrewPitchfork, AndrewsPitchforkData> {

    public static final AndrewsPitchforkConverter INSTANCE = new AndrewsPitchforkConverter();

    /**
     * Pairs each data-side coefficient display style with a charting name style: getOld goes from
     * data to charting, as in toDrawing, and getNew goes the other way, as in toDrawingData.
     */
    private static final DrawingStructureConverter<AndrewsPitchforkData.CoeffShowStyle, AndrewPitchfork.NameStyle> COEFF_STYLES = new DrawingStructureConverter<>();

    private static final DrawingStructureConverter<AndrewsPitchforkData.Mode, AndrewPitchfork.CalculationMode> MODES = new DrawingStructureConverter<>();

    static {
        // Each constant appears once on each side of these tables, so both lookup directions have
        // a single answer. A constant added to either enum has no pair until a line is added here.
        COEFF_STYLES.addMapping(AndrewsPitchforkData.CoeffShowStyle.BASE, AndrewPitchfork.NameStyle.BASE);
        COEFF_STYLES.addMapping(AndrewsPitchforkData.CoeffShowStyle.END, AndrewPitchfork.NameStyle.EDGE);
        COEFF_STYLES.addMapping(AndrewsPitchforkData.CoeffShowStyle.HIDDEN, AndrewPitchfork.NameStyle.DO_NOT_SHOW);

        MODES.addMapping(AndrewsPitchforkData.Mode.MODIFIED_SCHIFF, AndrewPitchfork.CalculationMode.MODIFIED_SCHIFF);
        MODES.addMapping(AndrewsPitchforkData.Mode.SCHIFF, AndrewPitchfork.CalculationMode.SCHIFF);
        MODES.addMapping(AndrewsPitchforkData.Mode.STANDARD, AndrewPitchfork.CalculationMode.STANDARD);
    }

    private AndrewsPitchforkConverter() {
    }

    @Override
    public AndrewPitchfork toDrawing(String id, AndrewsPitchforkData data) {
        AndrewPitchfork result = new AndrewPitchfork(id);
        result.setCalculationMode(MODES.getOld(data.getMode()));
        result.setNameStyle(COEFF_STYLES.getOld(data.getCoeffShowStyle()));
        // settings
        result.setBegin(toChartingPoint(data.getBegin()));
        result.setEnd(toChartingPoint(data.getEnd()));
        result.setMiddle(toChartingPoint(data.getMiddle()));
        // visual options
        result.setHandleCurve(toCurve(data.getHandleCurve()));
        result.setRetracementCurve(toCurve(data.getRetracementCurve()));
        result.setTrendlineCurve(toCurve(data.getTrendlineCurve()));
        result.setCurves(toFibonacciCurves(data.getPitchforkCurves()));
        return result;
    }

    @Override
    public AndrewsPitchforkData toDrawingData(AndrewPitchfork chartingDrawing) {
        // The builder takes the anchors positionally as begin, end, middle, the same order in
        // which toDrawing reads them. Swapping arguments here would silently move one anchor into
        // another's role.
        return new AndrewsPitchforkBuilder(toDrawingPoint(chartingDrawing.getBegin()), toDrawingPoint(chartingDrawing.getEnd()), toDrawingPoint(chartingDrawing.getMiddle()))
                .withName(chartingDrawing.getName())
                .withMode(MODES.getNew(chartingDrawing.getCalculationMode()))
                .withCoeffShowStyle(COEFF_STYLES.getNew(chartingDrawing.getNameStyle()))
                .withHandleCurve(toDrawingCurve(chartingDrawing.getHandleCurve()))
                .withRetracementCurve(toDrawingCurve(chartingDrawing.getRetracementCurve()))
                .withTrendlineCurve(toDrawingCurve(chartingDrawing.getTrendlineCurve()))
                .withPitchforkCurves(toOptionalCurves(chartingDrawing.getCurves()))
                .build();
    }

    @Override
    public AndrewsPitchforkData newDrawingData() {
        // All three anchors start as NA points, so the empty model has no placement until real
        // points are supplied.
        return new AndrewsPitchforkBuilder(DrawingPoint.createNaPoint(), DrawingPoint.createNaPoint(), DrawingPoint.createNaPoint()).build();
    }
}
