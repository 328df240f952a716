package com.fenvetro.toschart.control;

import com.fenvetro.tos.thinkscript.runtime.Timeline;

/**
 * Small interface to listen for data arrived event.
 */
public interface DataArrivedListener {
    /**
     * Receives the Timeline for which data has arrived.
     */
    void onDataArrived(Timeline timeline);
}
