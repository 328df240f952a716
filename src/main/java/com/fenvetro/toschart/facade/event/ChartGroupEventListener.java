/*
 * Callback receiving chart-added and chart-removed notifications from chart groups.
 */
package com.fenvetro.toschart.facade.event;

public interface ChartGroupEventListener {
    void handleChartGroupEvent(ChartGroupEvent event);
}
