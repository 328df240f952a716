/*
 * No-op AlertDrawingService shared through one eagerly created instance. It reports alerts as
 * disabled, ignores creation, returns an empty immutable list for lookups and reports success for
 * every deletion.
 */
package com.fenvetro.toschart.facade.alertdrawing;

import com.dxfeed.event.candle.CandleSymbol;

import java.util.Collection;
import java.util.Collections;

public class StubAlertDrawingService implements AlertDrawingService {
    private final static StubAlertDrawingService INSTANCE = new StubAlertDrawingService();

    public static StubAlertDrawingService getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isDrawingAlertEnabled() {
        return false;
    }

    @Override
    public void createAlert(DrawingAlertCreationData drawingAlertData) { /* Do nothing */ }

    @Override
    public Collection<DrawingAlertChartData> getDrawingAlerts(CandleSymbol candleSymbol) {
        return Collections.emptyList();
    }

    @Override
    public boolean deleteDrawingAlert(long drawingAlertId) {
        // Returns true although nothing exists to delete, so callers that treat false as failure
        // carry on normally.
        return true;
    }
}
