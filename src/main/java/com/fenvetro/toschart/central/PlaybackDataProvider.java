/*
 * Source used in playback mode: delivers history data for a request to a response listener and
 * reports the current playback time.
 */
package com.fenvetro.toschart.central;

import com.fenvetro.toschart.net.ChartResponseListener;
import com.fenvetro.toschart.net.HistoryDataRequest;

public interface PlaybackDataProvider {

    void requestHistoryData(HistoryDataRequest request, ChartResponseListener listener);

    long getPlaybackTime();
}
