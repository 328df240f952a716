/*
 * Contract for drawing-based price alerts: whether they are enabled, creating one from drawing
 * data, listing them per candle symbol, and deleting by id.
 */
package com.fenvetro.toschart.facade.alertdrawing;

import com.dxfeed.event.candle.CandleSymbol;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface AlertDrawingService {
    boolean isDrawingAlertEnabled();
    void createAlert(@NotNull DrawingAlertCreationData drawingAlertData);
    Collection<DrawingAlertChartData> getDrawingAlerts(@NotNull CandleSymbol candleSymbol);
    boolean deleteDrawingAlert(long drawingAlertId);
}
