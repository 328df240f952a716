/*
 * Tracks whether the product curve chart shows data, is waiting for data, or is empty, and fires
 * an event only when that state changes. It is re-evaluated after complete settings updates and
 * zoom changes.
 */
package com.fenvetro.toschart.productcurve;

import com.fenvetro.toschart.core.SubscribableModel;
import com.fenvetro.toschart.core.runtime.ChartDataState;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.productcurve.ProductCurveCommands;

class PdcDataStateObservable extends SubscribableModel<ChartDataState> {
    private final ProductCurveSettings productCurveSettings;
    private final VisibleChartData visibleChartData;
    private ChartDataState lastState = ChartDataState.empty();

    PdcDataStateObservable(ProductCurveSettings productCurveSettings, VisibleChartData visibleChartData) {
        this.productCurveSettings = productCurveSettings;
        this.visibleChartData = visibleChartData;

        productCurveSettings.addListener((evt) -> {
            if (evt == ProductCurveCommands.Event.COMPLETE_UPDATE) {
                updateState();
            }
        });

        visibleChartData.addListener((evt) -> {
            if (evt == VisibleChartData.Event.ZOOM_CHANGED) {
                updateState();
            }
        });
    }

    /**
     * Having visible items wins over having curves configured; configured curves without visible
     * items mean waiting, and neither means empty. Because lastState starts as empty, an empty
     * first evaluation fires nothing.
     */
    private void updateState() {
        boolean hasSubscription = !productCurveSettings.getProductCurves().isEmpty();
        boolean hasData = !visibleChartData.getVisibleItems().isEmpty();
        ChartDataState newState;

        if (hasData) {
            newState = ChartDataState.hasData();
        } else if (hasSubscription) {
            newState = ChartDataState.waitingForData(StringConstants.WAITING_FOR_DATA);
        } else {
            newState = ChartDataState.empty();
        }

        if (!lastState.equals(newState)) {
            lastState = newState;
            fireEvent(newState);
        }
    }
}
