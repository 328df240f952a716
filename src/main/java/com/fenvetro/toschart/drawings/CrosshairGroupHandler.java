/*
 * Relays crosshair moves from one chart to the other charts in its group. When crosshair
 * synchronization is switched off, it clears the crosshair on every chart in the group.
 * onPointChange ignores a repeat of the last point it saw, and the relay stops when the group id
 * is "isolated" or synchronization is disabled.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.toschart.control.mousehandling.CrossPointData;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.facade.ChartGroup;
import com.fenvetro.toschart.model.ChartingPoint;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Supports synchronization of crosshair within a chart group.
 * On switching off synchronization of crosshair synchronized crosshair is
 * hidden
 */
public class CrosshairGroupHandler implements PropertyChangeListener {

    private final ChartGroup chartGroup;
    private ChartingPoint lastPoint;

    public CrosshairGroupHandler(ChartGroup parentGroup) {
        chartGroup = parentGroup;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Any other group property change is ignored, and switching synchronization on does
        // nothing here.
        if (!"synchronizeCrosshair".equals(evt.getPropertyName())) {
            return;
        }

        if (chartGroup.getProperties().isSynchronizeCrosshair()) {
            return;
        }

        // A null source skips no chart, so every chart in the group, including the one that last
        // moved, gets the NO_CHART_POINT position.
        firePointUpdate(null, CrossPointData.NO_CHART_POINT);
    }

    public void onPointChange(Chart sourceChart, ChartingPoint point) {
        if (point.equals(lastPoint)) {
            return;
        }

        // Stored before the group checks, so a point seen while the relay is off still counts as
        // the last one, and an identical point arriving later is not relayed.
        lastPoint = point;
        if ("isolated".equals(chartGroup.getGroupId()) || !chartGroup.getProperties().isSynchronizeCrosshair()) {
            return;
        }

        firePointUpdate(sourceChart, point);
    }

    private void firePointUpdate(Chart sourceChart, ChartingPoint chartingPoint) {
        for (Chart chart : chartGroup.getCharts()) {
            // Compared by identity, so only the chart that produced the point is left out.
            if (chart == sourceChart) {
                continue;
            }

            chart.getContext().getEventManager().setCrosshairPosition(chartingPoint);
        }
    }
}
