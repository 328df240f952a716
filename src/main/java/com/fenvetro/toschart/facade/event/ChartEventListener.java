/*
 * Callback that receives each ChartEvent delivered to it.
 */
package com.fenvetro.toschart.facade.event;

public interface ChartEventListener {
    void handleEvent(ChartEvent event);
}
