package com.fenvetro.toschart.central;

import com.fenvetro.toschart.net.ChartResponse;
import com.fenvetro.toschart.net.ChartResponseListener;

/**
 * Receives the response to one chart history request.
 */
public abstract class HistoryResponseListener implements ChartResponseListener {

    /**
     * Called with the response, or with null when there is none.
     */
    public abstract void responseReceived(ChartResponse response);

    @Override
    public void responseAvailable(ChartResponse response) {
        responseReceived(response);
    }
}
