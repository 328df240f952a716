/*
 * Immutable request passed to AlertDrawingService.createAlert describing a new alert built from a
 * drawing. It holds the symbol, the drawing name, an optional curve name, the line's price and
 * per-bar incline at the last bar, that bar's time and the chart range.
 */
package com.fenvetro.toschart.facade.alertdrawing;

import com.fenvetro.tos.chartdata.ChartRange;
import com.dxfeed.event.candle.CandleSymbol;

import org.jetbrains.annotations.Nullable;

public class DrawingAlertCreationData {
    public final static double LAST_BAR_SHIFT = 0.5;

    private final String drawingName;
    /**
     * May be null; toString leaves it out, as it also does with timeInLastBar and chartRange.
     */
    @Nullable
    private final String curveName;
    private final double priceInLastBar;
    private final double pricePerBarIncrement;
    private final CandleSymbol candleSymbol;
    private final long timeInLastBar;
    private final ChartRange chartRange;

    public DrawingAlertCreationData(
        CandleSymbol candleSymbol, String drawingName, @Nullable String curveName,
        double priceInLastBar, double pricePerBarIncrement, long timeInLastBar, ChartRange chartRange
    ) {
        this.candleSymbol = candleSymbol;
        this.pricePerBarIncrement = pricePerBarIncrement;
        this.priceInLastBar = priceInLastBar;
        this.curveName = curveName;
        this.drawingName = drawingName;
        this.timeInLastBar = timeInLastBar;
        this.chartRange = chartRange;
    }

    public CandleSymbol getCandleSymbol() {
        return candleSymbol;
    }

    @Nullable
    public String getCurveName() {
        return curveName;
    }

    public String getDrawingName() {
        return drawingName;
    }

    public double getPricePerBarIncrement() {
        return pricePerBarIncrement;
    }

    public double getPriceInLastBar() {
        return priceInLastBar;
    }

    public long getTimeInLastBar() {
        return timeInLastBar;
    }

    public ChartRange getChartRange() {
        return chartRange;
    }

    @Override
    public String toString() {
        // Uses Object's hashCode in hex to tell instances apart, since this class does not
        // override it. candleSymbol must be non-null here, or this throws NullPointerException. %f
        // prints six decimals, e.g. 101.5 becomes 101.500000.
        return String.format("%s@%x : for %s drawing name : %s with price in last bar %f and incline %f",
                getClass().getSimpleName(), hashCode(),
                candleSymbol.toString(), drawingName,
                priceInLastBar, pricePerBarIncrement);
    }
}
