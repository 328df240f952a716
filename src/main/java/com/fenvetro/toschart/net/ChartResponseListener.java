package com.fenvetro.toschart.net;

/**
 * Listener that's used to respond on a chart request.
 */
public interface ChartResponseListener {
    /**
     * Called once per chart record received, before the processor counts as done.
     */
    void responseAvailable(ChartResponse response);
}
