/*
 * Builds DrawingAlertCreationData for drawings that support alerts. For an inclined drawing, it
 * works out a price change per bar from two chart points and extends the line to a price at the
 * last real bar. For a horizontal drawing, it uses a fixed price and a slope of 0. Both kinds also
 * carry the candle symbol with its period, the time of the last real bar and the chart's current
 * date range. Callers must check canCalculateSlope before the inclined path, and an assertion
 * checks it only when assertions are enabled.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
import com.fenvetro.toschart.model.ChartingPoint;
import com.dxfeed.event.candle.CandleSymbol;

import org.jetbrains.annotations.Nullable;

/**
 * @see DrawingAlertCreationData
 */
class DrawingAlertDataCalculator {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private DrawingAlertDataCalculator() {}

    static DrawingAlertCreationData createAlertDataForInclined(
        ChartContext context,
        String drawingName,
        @Nullable String curveName,
        ChartingPoint begin,
        ChartingPoint end)
    {
        assert canCalculateSlope(context, begin, end);

        CandleSymbol candleSymbol = getCandleSymbol(context);
        double pricePerBar = calculatePricePerBar(context, begin, end);
        double price = calculatePriceInLastBar(
            context, pricePerBar, end.getTime(), end.getValue());
        long lastBarTime = getTimeInLastBar(context);
        ChartRange chartRange = context.takeDateRange();

        return new DrawingAlertCreationData(
            candleSymbol, drawingName, curveName, price, pricePerBar, lastBarTime, chartRange);
    }

    static DrawingAlertCreationData createAlertDataForHorizontal(
        ChartContext context,
        String drawingName,
        @Nullable String curveName,
        double price)
    {
        CandleSymbol candleSymbol = getCandleSymbol(context);
        long lastBarTime = getTimeInLastBar(context);
        ChartRange chartRange = context.takeDateRange();

        return new DrawingAlertCreationData(
            candleSymbol, drawingName, curveName, price, 0.0, lastBarTime, chartRange);
    }

    static boolean canCalculateSlope(ChartContext context, ChartingPoint begin, ChartingPoint end) {
        // Both points must map to bar indexes inside the loaded data, otherwise the slope and the
        // extension cannot be calculated.
        XAxisModel baseModel = context.getBaseModel();
        // index -1 or -2 means the time lies outside the bar data
        int beginIndex = baseModel.calculateXindex(begin.getTime());
        boolean beginIsOutside = beginIndex == XAxisModel.BEFORE_BEGIN
            || beginIndex == XAxisModel.AFTER_END;
        int endIndex = baseModel.calculateXindex(end.getTime());
        boolean endIsOutside = endIndex == XAxisModel.BEFORE_BEGIN
            || endIndex == XAxisModel.AFTER_END;
        return !beginIsOutside && !endIsOutside;
    }

    private static CandleSymbol getCandleSymbol(ChartContext context) {
        return context.getExtendedSymbol().getCandleSymbolWithPeriod();
    }

    private static long getTimeInLastBar(ChartContext context) {
        // The time of the bar at the last real index on the base x-axis.
        return context.getBaseModel().getTime(context.getLastRealIndex());
    }

    private static double calculatePricePerBar(
        ChartContext context,
        ChartingPoint begin,
        ChartingPoint end)
    {
        // The span in bars is the x-coordinate difference divided by the average bar step.
        // Example: coordinates 100 and 300 with a step of 20 give 10 bars, and values 10 and 14
        // give 0.4 per bar. Equal times give zero bars, so the double division returns an infinite
        // or NaN slope.
        XAxisModel baseModel = context.getBaseModel();
        double beginCoord = baseModel.calculateDoubleXCoordByTime(begin.getTime());
        double endCoord = baseModel.calculateDoubleXCoordByTime(end.getTime());
        double barCount = (endCoord - beginCoord) / baseModel.getAverageStep();
        return (end.getValue() - begin.getValue()) / barCount;
    }

    private static double calculatePriceInLastBar(
        ChartContext context,
        double priceKoeff,
        long endTime,
        double endPrice)
    {
        XAxisModel baseModel = context.getBaseModel();
        // The end point's fractional index comes from its x coordinate, and the price is extended
        // to lastRealIndex + 0.5. Example: last real index 50 and end index 45.5 give a delta of
        // 5, so 14 + 5 × 0.4 = 16.
        double endCoord = baseModel.calculateDoubleXCoordByTime(endTime);
        double indexDelta = context.getLastRealIndex() + 0.5
                - baseModel.calculateDoubleXIndexByCoord(endCoord);
        return endPrice + indexDelta * priceKoeff;
    }

}
