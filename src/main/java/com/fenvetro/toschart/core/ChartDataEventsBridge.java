/*
 * Turns chart data model changes into chart events, with the chart itself as the event source.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.core.data.ChartDataEvent;
import com.fenvetro.toschart.facade.event.ChartEventType;

/**
 * Passes changes from chart model to listeners.
 */
public class ChartDataEventsBridge implements ModelListener<ChartDataEvent> {

    private final Chart chart;

    public ChartDataEventsBridge(Chart chart) {
        this.chart = chart;
    }

    @Override
    public void onModelChange(ChartDataEvent event) {
        // An unchanged bar count, such as 500 to 500, is reported as a last-bar update; any other
        // count is reported as newly arrived data.
        if (event.getOldSize() == event.getNewSize()) {
            chart.fireChartEvent(ChartEventType.LAST_BAR_UPDATED, chart);
        } else {
            chart.fireChartEvent(ChartEventType.CHART_DATA_ARRIVED, chart);
        }
    }
}
