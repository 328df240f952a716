/*
 * Keeps a cached zero-volume flag from the chart data's common ZERO_VOLUME value. When a data
 * change flips the flag, it sends a subgraph-settings-changed event through the event manager.
 * setObservableData must be called before isZeroVolume, since both read chartData.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.data.ChartDataEvent;
import com.fenvetro.toschart.regular.model.SymbolUtil;

public class ZeroVolumeController {

    private final ChartEventManager eventManager;

    private boolean currentZeroVolumeState;
    private boolean shouldFireEvent;
    private ChartData chartData;

    public ZeroVolumeController(ChartEventManager eventManager) {
        this.eventManager = eventManager;
    }

    public boolean isZeroVolume() {
        updateCachedState();
        return currentZeroVolumeState;
    }

    /**
     * The returned Closeable comes from addListener, so the caller can detach the listener.
     */
    public Closeable setObservableData(ChartData chartData) {
        this.chartData = chartData;
        return chartData.addListener(new DataListener());
    }

    private void updateCachedState() {
        assert chartData != null;
        Boolean zeroVolume = chartData.getCommonValue(SymbolUtil.ZERO_VOLUME);
        if (zeroVolume == null) {
            // A missing value counts as zero volume. Because the cached state starts false, the
            // first update without the value flags an event.
            zeroVolume = true;
        }

        if (zeroVolume != currentZeroVolumeState) {
            // The flag stays latched even when isZeroVolume notices the flip, so the next data
            // event still fires.
            shouldFireEvent = true;
        }

        currentZeroVolumeState = zeroVolume;
    }

    private class DataListener implements ModelListener<ChartDataEvent> {

        @Override
        public void onModelChange(ChartDataEvent event) {
            updateCachedState();
            if (shouldFireEvent) {
                // The flag is cleared before firing, so each flip produces one event.
                shouldFireEvent = false;
                eventManager.stateChanged(ChartChangeEvent.createSubgraphSettingsChangedEvent());
            }
        }
    }

}
