/*
 * Event raised by a chart and handed to a ChartEventListener, holding the sending chart, the event
 * type and an untyped payload whose class depends on the type.
 */
package com.fenvetro.toschart.facade.event;

import com.fenvetro.toschart.core.Chart;

public class ChartEvent {
    private Chart sender;
    private ChartEventType eventType;

    private Object eventData;

    public ChartEvent(Chart sender, ChartEventType eventType, Object eventData) {
        // A sender is required because getChartGroupId and listeners read it; the type and data
        // are not checked and may be null.
        if (sender == null) {
            throw new NullPointerException("Event sender cannot be null!");
        }
        this.sender = sender;
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public Chart getSender() {
        return sender;
    }

    public ChartEventType getEventType() {
        return eventType;
    }

    public Object getEventData() {
        return eventData;
    }

    public String getChartGroupId() {
        return sender.getChartGroupId();
    }
}
