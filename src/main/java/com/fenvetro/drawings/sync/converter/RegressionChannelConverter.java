/*
 * Converts regression channel drawings between the chart object and its data model. A channel
 * carries every regression line field plus a deviation mode, deviation curves, max high, max low
 * and a deviation value. toDrawing sets the line fields through
 * RegressionLineConverter.setRegLineFields and then adds the channel fields. toDrawingData writes
 * the line fields to the builder itself, so a change to the line fields must be made in both
 * converters. The two models use different mode enums, and the MODES table translates between
 * them.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.RegressionChannel;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.RegressionChannelData;
import com.fenvetro.toschart.drawings.model.builder.RegressionChannelBuilder;

class RegressionChannelConverter extends DrawingConverter<RegressionChannel, RegressionChannelData> {
    public static final RegressionChannelConverter INSTANCE = new RegressionChannelConverter();

    /**
     * A two-way table between the data's Mode and the drawing's Deviation: getOld maps a Mode to a
     * Deviation in toDrawing, and getNew maps it back in toDrawingData.
     */
    private static final DrawingStructureConverter<RegressionChannelData.Mode, RegressionChannel.Deviation> MODES =
        new DrawingStructureConverter<RegressionChannelData.Mode, RegressionChannel.Deviation>();

    static {
        // Six pairs, each value appearing once on each side. Names do not always match, for
        // example RAFF_CHANNELS pairs with MAX_DEVIATION and SEGMENT_HILO with SEGMENT_HIGH_LOW,
        // so a value added to either enum must be paired here to convert both ways. INSTANCE is
        // created before this block runs, but its constructor is empty, and the table is full once
        // class initialization ends.
        MODES.addMapping(RegressionChannelData.Mode.STANDARD_DEVIATION, RegressionChannel.Deviation.STANDART_DEVIATION);
        MODES.addMapping(RegressionChannelData.Mode.STANDARD_ERROR, RegressionChannel.Deviation.STANDARD_ERROR);
        MODES.addMapping(RegressionChannelData.Mode.EQUIDISTRIBUTED_DEVIATION, RegressionChannel.Deviation.EQUIDISTRIBUTED_DEVIATION);
        MODES.addMapping(RegressionChannelData.Mode.RAFF_CHANNELS, RegressionChannel.Deviation.MAX_DEVIATION);
        MODES.addMapping(RegressionChannelData.Mode.RAFF_CHANNELS_HILO, RegressionChannel.Deviation.MAX_DEVIATION_HL);
        MODES.addMapping(RegressionChannelData.Mode.SEGMENT_HILO, RegressionChannel.Deviation.SEGMENT_HIGH_LOW);
    }

    private RegressionChannelConverter() {
    }

    @Override
    public RegressionChannel toDrawing(String drawingId, RegressionChannelData regressionChannelData) {
        RegressionChannel regChannel = new RegressionChannel(drawingId);
        // This compiles because setRegLineFields takes RegressionLine and RegressionLineData,
        // which these channel types extend; it sets the price, both points, the curve, the label
        // box and the rays.
        RegressionLineConverter.setRegLineFields(regChannel, regressionChannelData);
        regChannel.setDeviationMode(MODES.getOld(regressionChannelData.getMode()));
        // Deviation curves use the Fibonacci curve helper here and come back through
        // toOptionalCurves in toDrawingData.
        regChannel.setCurves(toFibonacciCurves(regressionChannelData.getDeviationCurves()));
        regChannel.setMaxHigh(regressionChannelData.getMaxHigh());
        regChannel.setMaxLow(regressionChannelData.getMaxLow());
        regChannel.setDeviation(regressionChannelData.getDeviation());
        return regChannel;
    }

    @Override
    public RegressionChannelData toDrawingData(RegressionChannel regChannel) {
        // The builder calls up to withRightExtended mirror what setRegLineFields sets. The later
        // calls mirror the channel-only fields set in toDrawing.
        return new RegressionChannelBuilder(
            toDrawingPoint(regChannel.getStartPoint()),
            toDrawingPoint(regChannel.getFinishPoint()))
            .withName(regChannel.getName())
            .withPrice(toNewPriceType(regChannel.getPrice()))
            .withCurve(toDrawingCurve(regChannel.getCurve()))
            .withLabelBoxLocation(toLabelBoxLocation(regChannel.getLabelBoxPosition()))
            .withLabelBoxShowStyle(toLabelBoxShowStyle(regChannel.getLabelBoxShowing()))
            .withLeftExtended(regChannel.isLeftRay())
            .withRightExtended(regChannel.isRightRay())
            .withMode(MODES.getNew(regChannel.getDeviationMode()))
            .withDeviationCurves(toOptionalCurves(regChannel.getCurves()))
            .withMaxHigh(regChannel.getMaxHigh())
            .withMaxLow(regChannel.getMaxLow())
            .withDeviation(regChannel.getDeviation())
            .build();
    }

    @Override
    public RegressionChannelData newDrawingData() {
        return new RegressionChannelBuilder(DrawingPoint.createNaPoint(), DrawingPoint.createNaPoint()).build();
    }
}
