/*
 * Turns the visible chart data into a has-data or waiting-for-data state and fires an event only
 * when that state changes. The constructor computes the state once, then recomputes it on every
 * visible-data event.
 */
package com.fenvetro.toschart.tvchart;

import com.fenvetro.toschart.core.SubscribableModel;
import com.fenvetro.toschart.core.runtime.ChartDataState;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.painters.VisibleChartData;

class TvChartDataStateObservable extends SubscribableModel<ChartDataState> {
    private final VisibleChartData visibleChartData;
    private ChartDataState lastState = ChartDataState.empty();

    TvChartDataStateObservable(VisibleChartData visibleChartData) {
        this.visibleChartData = visibleChartData;
        updateState();
        visibleChartData.addListener(event -> updateState());
    }

    private void updateState() {
        // A chart whose visible window is empty counts as waiting, even when data exists outside
        // it.
        boolean hasData = !visibleChartData.getVisibleItems().isEmpty();
        ChartDataState newState;
        if (hasData) {
            newState = ChartDataState.hasData();
        } else {
            newState = ChartDataState.waitingForData(StringConstants.WAITING_FOR_DATA);
        }
        // Repeated events with the same outcome fire nothing, because each new state is compared
        // with the last one fired.
        if (!lastState.equals(newState)) {
            lastState = newState;
            fireEvent(newState);
        }
    }
}
