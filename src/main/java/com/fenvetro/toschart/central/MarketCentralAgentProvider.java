/*
 * Creates QD agents from the history of whichever playback data source the chart central holds at
 * call time, so newly created agents follow a replaced source.
 */
package com.fenvetro.toschart.central;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.toschart.base.QdAgentProvider;

public class MarketCentralAgentProvider implements QdAgentProvider {

    private final ChartMarketCentral marketCentral;

    public MarketCentralAgentProvider(ChartMarketCentral marketCentral) {
        this.marketCentral = marketCentral;
    }

    @Override
    public QDAgent createAgent() {
        QDHistory history = marketCentral.getCurrentPlaybackCentral().getHistory();
        return history.buildAgent(history.agentBuilder());
    }
}
