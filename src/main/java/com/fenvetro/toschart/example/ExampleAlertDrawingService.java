/*
 * Stores drawing alerts in an insertion-ordered map under ids counted up from one, guarded by the
 * map's own lock. It runs the change callback after each creation or successful deletion, outside
 * the lock.
 */
package com.fenvetro.toschart.example;

import com.dxfeed.event.candle.CandleSymbol;
import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.facade.alertdrawing.AlertDrawingService;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertChartData;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCondition;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The host's drawing alerts, kept in memory per candle symbol under generated ids. After each change the charts are
 * told to redraw their alerts.
 */
public class ExampleAlertDrawingService implements AlertDrawingService {
    private static final Logging log = Logging.getLogging(ExampleAlertDrawingService.class);

    private final Map<Long, DrawingAlertChartData> alerts = new LinkedHashMap<>();
    private final Runnable changed;
    /**
     * The last id handed out: it starts at zero, so the first alert gets 1, and it is only read
     * and bumped under the map lock.
     */
    private long lastId;

    /**
     * @param changed tells the charts that their orders and alerts changed
     */
    public ExampleAlertDrawingService(Runnable changed) {
        this.changed = changed;
    }

    @Override
    public boolean isDrawingAlertEnabled() {
        return true;
    }

    @Override
    public void createAlert(@NotNull DrawingAlertCreationData data) {
        synchronized (alerts) {
            // The pre-increment happens under the lock, so two threads creating alerts at once
            // still get distinct ids.
            long id = ++lastId;
            alerts.put(id, new DrawingAlertChartData(id, data.getCandleSymbol(), data.getPriceInLastBar(),
                    data.getPricePerBarIncrement(), data.getDrawingName(), DrawingAlertCondition.WHATEVER));
            log.info("Drawing alert " + id + " created: " + data);
        }
        // Runs after the lock is released, so the callback does not hold the map while the charts
        // redraw.
        changed.run();
    }

    @Override
    public Collection<DrawingAlertChartData> getDrawingAlerts(@NotNull CandleSymbol candleSymbol) {
        // A copy filled under the lock, so callers can iterate it freely; alerts come out in
        // creation order, and a symbol with no alerts gives an empty list.
        List<DrawingAlertChartData> result = new ArrayList<>();
        synchronized (alerts) {
            for (DrawingAlertChartData alert : alerts.values()) {
                if (alert.getCandleSymbol().equals(candleSymbol)) {
                    result.add(alert);
                }
            }
        }
        return result;
    }

    @Override
    public boolean deleteDrawingAlert(long drawingAlertId) {
        boolean deleted;
        synchronized (alerts) {
            deleted = alerts.remove(drawingAlertId) != null;
        }
        // An id that was never created, or was already deleted, returns false and does not notify
        // the charts.
        if (deleted) {
            changed.run();
        }
        return deleted;
    }
}
