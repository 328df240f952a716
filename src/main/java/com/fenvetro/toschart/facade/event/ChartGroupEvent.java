/*
 * Notification from a chart group that a chart was added to or removed from it, carrying the
 * group, the kind of change and the chart concerned.
 */
package com.fenvetro.toschart.facade.event;

import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.facade.ChartGroup;

public class ChartGroupEvent {
    private final ChartGroup sender;
    private final ChartGroupEventType eventType;
    private final Chart chart;

    public ChartGroupEvent(ChartGroup sender, ChartGroupEventType eventType, Chart chart) {
        // Only the group is required; the event type and the chart are not checked and may be
        // null.
        if (sender == null) {
            throw new NullPointerException("Event sender cannot be null!");
        }
        this.sender = sender;
        this.eventType = eventType;
        this.chart = chart;
    }

    public ChartGroup getSender() {
        return sender;
    }

    public ChartGroupEventType getEventType() {
        return eventType;
    }

    public Chart getChart() {
        return chart;
    }
}
