/*
 * Turns a notification that the empty-data state changed into a subgraph-settings-changed event on
 * the chart's event manager, keeping no state of its own.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.likefolio.model.LikefolioEmptyDataService;

public class DefaultLikefolioEmptyDataNotificationService implements LikefolioEmptyDataService {

    private final ChartContext context;

    public DefaultLikefolioEmptyDataNotificationService(ChartContext context) {
        this.context = context;
    }

    @Override
    public void notifyDataStateChanged() {
        context.getEventManager().stateChanged(ChartChangeEvent.createSubgraphSettingsChangedEvent());
    }

}
