/*
 * Immutable description of an existing drawing alert, as returned by
 * AlertDrawingService.getDrawingAlerts. It carries the alert id, the symbol, the drawing name, the
 * trigger condition and the values describing the watched price line.
 */
package com.fenvetro.toschart.facade.alertdrawing;

import com.dxfeed.event.candle.CandleSymbol;

public class DrawingAlertChartData {
    private final long alertId;
    /**
     * Price of the alert line at the last bar. Together with pricePerBarIncrement, the per-bar
     * incline, it describes the line relative to that bar, as in DrawingAlertCreationData.
     */
    private final double priceInLastBar;
    private final double pricePerBarIncrement;
    private final CandleSymbol candleSymbol;
    private final String drawingName;
    private final DrawingAlertCondition condition;

    public DrawingAlertChartData(
        long alertId, CandleSymbol candleSymbol, double priceInLastBar, double pricePerBarIncrement,
        String drawingName, DrawingAlertCondition condition
    ) {
        this.alertId = alertId;
        this.candleSymbol = candleSymbol;
        this.priceInLastBar = priceInLastBar;
        this.pricePerBarIncrement = pricePerBarIncrement;
        this.drawingName = drawingName;
        this.condition = condition;
    }

    public long getAlertId() {
        return alertId;
    }

    public CandleSymbol getCandleSymbol() {
        return candleSymbol;
    }

    public double getPriceInLastBar() {
        return priceInLastBar;
    }

    public double getPricePerBarIncrement() {
        return pricePerBarIncrement;
    }

    public String getDrawingName() {
        return drawingName;
    }

    public DrawingAlertCondition getCondition() {
        return condition;
    }
}
