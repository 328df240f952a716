package com.fenvetro.toschart.net;

/** Listener that's used to notify a completion of chart request by agent observable. */
public interface ChartRequestStateListener {
    /**
     * Called after the processor's subscription has closed and its latch has opened.
     */
    void requestCompleted(ChartRequestProcessor requestProcessor);
}
