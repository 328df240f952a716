/*
 * Kinds of membership change a ChartGroupEvent reports.
 */
package com.fenvetro.toschart.facade.event;

public enum ChartGroupEventType {
    CHART_ADDED,
    CHART_REMOVED
}
