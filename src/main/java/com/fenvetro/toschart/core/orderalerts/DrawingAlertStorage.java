/*
 * Keeps one drawing alert paintable per alert data item and tells listeners whenever the set is
 * replaced. Each updateDrawingAlertsData call builds fresh paintables and initialises them with
 * the storage's context. It then passes listeners a snapshot of the old paintables and the live
 * view of the new ones.
 */
package com.fenvetro.toschart.core.orderalerts;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertChartData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class DrawingAlertStorage {
    private final ChartContext context;
    /**
     * Keyed by the data object, so input items that are equal keep only the last paintable.
     */
    private final Map<DrawingAlertChartData, DrawingAlertPaintable> drawingAlerts = new HashMap<>();
    private final List<DrawingAlertsChangeListener> alertChangeListeners = new ArrayList<>(1);

    public DrawingAlertStorage(ChartContext context) {
        this.context = context;
    }

    public void updateDrawingAlertsData(Collection<DrawingAlertChartData> newDrawingAlerts) {
        // Snapshot taken before clear, because values() is a live view that clear would empty.
        List<DrawingAlertPaintable> oldAlerts = new ArrayList<>(drawingAlerts.values());
        drawingAlerts.clear();
        for (DrawingAlertChartData alertChartData : newDrawingAlerts) {
            DrawingAlertPaintable alertPaintable = new DrawingAlertPaintable(alertChartData);
            alertPaintable.init(context);
            drawingAlerts.put(alertChartData, alertPaintable);
        }
        fireAlertDrawingChanged(oldAlerts);
    }

    public Collection<DrawingAlertPaintable> getDrawingAlerts() {
        // Live view that changes with the next update.
        return drawingAlerts.values();
    }

    public void addAlertChangeListener(@NotNull DrawingAlertsChangeListener listener) {
        // A listener is registered only once; repeated adds are ignored.
        if (alertChangeListeners.contains(listener)) {
            return;
        }
        alertChangeListeners.add(listener);
    }

    public boolean removeAlertChangeListener(@NotNull DrawingAlertsChangeListener listener) {
        return alertChangeListeners.remove(listener);
    }

    private void fireAlertDrawingChanged(List<DrawingAlertPaintable> oldAlerts) {
        for (DrawingAlertsChangeListener alertsChangeListener : alertChangeListeners) {
            alertsChangeListener.onDrawingAlertsChange(oldAlerts, drawingAlerts.values());
        }
    }
}
