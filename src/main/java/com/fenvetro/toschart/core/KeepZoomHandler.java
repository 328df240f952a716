/*
 * Keeps the visible bar count and position across a chart-data reload while auto-zoom is
 * suppressed in the common style settings. When the data shrinks to zero the handler arms itself.
 * On the next non-empty data it restores the cached window: anchored to the right edge if the last
 * bar was visible, otherwise at the cached start index. Zoom changes it did not cause refresh the
 * cache, and a manual zoom disarms it. The processingEvent flag stops its own setVisibleInterval
 * call from feeding back into the cache. close detaches all three listeners.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.data.ChartDataEvent;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.facade.painters.VisibleChartData;

public class KeepZoomHandler implements ModelListener<ChartDataEvent>, Closeable {
    private final ChartContext context;
    private final ChartData chartData;
    private final MutableVisibleData visibleData;
    private final Closeable chartDataClosable;
    private final VisibleChartDataListener visibleChartDataListener;
    private final SettingsListener settingsListener;

    /**
     * True between a data clear and the point where the restored zoom is fully satisfied.
     */
    private boolean armed;
    private boolean processingEvent;
    /**
     * Integer.MAX_VALUE means no start index has been cached yet.
     */
    private int lastVisibleStartIndex = Integer.MAX_VALUE;
    private boolean seeLastBar = true;
    /**
     * Number of real bars from the cached start index to the last real bar; used to anchor the
     * window to the right edge.
     */
    private int numberOfRealBarsAfterStartIndex;

    public KeepZoomHandler(ChartContext context, ChartData chartData, MutableVisibleData visibleData) {
        this.context = context;
        this.chartData = chartData;
        this.visibleData = visibleData;
        numberOfRealBarsAfterStartIndex = chartData.getRealItemsSize();

        chartDataClosable = chartData.addListener(this);
        visibleChartDataListener = new VisibleChartDataListener();
        visibleData.addListener(visibleChartDataListener);

        settingsListener = new SettingsListener();
        context.addListener(settingsListener);
    }

    @Override
    public void onModelChange(ChartDataEvent event) {
        // New size zero means the data was cleared; arming happens only if keep-zoom is currently
        // on.
        if (event.getOldSize() >= 0 && event.getNewSize() == 0) {
            armed = isKeepTimeZoom();
        } else if (armed && event.getNewSize() > 0 && isKeepTimeZoom()) {
            int lastVisibleCount = getCachedVisibleCount();
            int newVisibleItemsCount = Math.min(visibleData.getAllItemsCount(), lastVisibleCount);
            int newStartIndex;
            // Right-anchored restore. For example, with 40 cached bars after the start and 500
            // real bars in the new data, the start is 460; with no expansion area the count is
            // capped at 40.
            if (seeLastBar && lastVisibleStartIndex != Integer.MAX_VALUE) {
                assert numberOfRealBarsAfterStartIndex > 0 :
                        "numberOfRealBarsAfterStartIndex should be positive because last bar was seen";
                newStartIndex = Math.max(chartData.getRealItemsSize() - numberOfRealBarsAfterStartIndex, 0);
                if (chartData.expansionSize() == 0) {
                    newVisibleItemsCount = Math.min(newVisibleItemsCount, numberOfRealBarsAfterStartIndex);
                }
            } else {
                // Start-anchored restore, pulled left so the window fits. For example, with 300
                // items, a count of 100 and a cached start of 250, the start becomes 200; since
                // 200 < 250 the handler stays armed.
                newStartIndex = Math.min(visibleData.getAllItemsCount() - newVisibleItemsCount, lastVisibleStartIndex);

                //Disarm if zoom is satisfied and leftIndex is satisfied
                boolean isStartIndexSatisfied = lastVisibleStartIndex == Integer.MAX_VALUE
                        || newStartIndex >= lastVisibleStartIndex;
                // Disarms only when both count and start are met; otherwise the next data event
                // retries.
                if (newVisibleItemsCount == lastVisibleCount && isStartIndexSatisfied) {
                    armed = false;
                }
            }
            updateVisibleInterval(newStartIndex, newVisibleItemsCount);
        }
    }

    private void updateVisibleInterval(int startIndex, int visibleCount) {
        // Set during the update so VisibleChartDataListener ignores the zoom event this call
        // triggers.
        processingEvent = true;
        // Shifts an overflowing window left. For example, start 250 with count 100 over 300 items
        // gives overflow 50 and start 200; if the start would go negative, the count is clipped to
        // all items and the start becomes 0.
        int overflow = startIndex + visibleCount - visibleData.getAllItemsCount();
        if (overflow > 0) {
            startIndex -= overflow;
            if (startIndex < 0) {
                visibleCount = Math.min(visibleCount, visibleData.getAllItemsCount());
                startIndex = 0;
            }
        }
        visibleData.setVisibleInterval(startIndex, visibleCount);
        processingEvent = false;
    }

    private boolean isKeepTimeZoom() {
        return context.getCommonStyleSettings().isSuppressAutoZoom();
    }

    private int getCachedVisibleCount() {
        return context.getCommonStyleSettings().getVisibleBarsCount();
    }

    @Override
    public void close() {
        chartDataClosable.close();
        visibleData.removeListener(visibleChartDataListener);
        context.removeListener(settingsListener);
    }

    private class SettingsListener implements ModelListener<ContextEvent<?>> {
        @Override
        public void onModelChange(ContextEvent<?> event) {
            if (event.getType() == ContextEvent.ContextEventType.SETTINGS_RESET) {
                //On resetSettings cached data also should be cleared
                numberOfRealBarsAfterStartIndex = context.getCommonStyleSettings().getVisibleBarsCount();
                lastVisibleStartIndex = Integer.MAX_VALUE;
                seeLastBar = true;
                armed = isKeepTimeZoom();
            }
        }
    }

    private class VisibleChartDataListener implements ModelListener<VisibleChartData.Event> {
        @Override
        public void onModelChange(VisibleChartData.Event event) {
            if (processingEvent) {
                return;
            }
            switch (event) {
            case ZOOM_CHANGED:
                // Skipped when the data is empty; while armed the cache is left untouched so the
                // stored zoom survives until it is restored.
                if (chartData.size() > 0) //Check that chart are not cleared
                    if (armed) {
                        //Data will be updated after calculations
                    } else {
                        updateCachedData();
                    }
                break;
            case ZOOM_CHANGED_MANUALLY:
                // A user zoom replaces any pending restore.
                armed = false;
                break;
            }
        }

        private void updateCachedData() {
            context.getCommonStyleSettings().setVisibleBarsCount(visibleData.size());
            lastVisibleStartIndex = visibleData.getStartIndex();
            // The last bar counts as seen when the window reaches the end of the real bars and
            // starts inside them. For example, with 500 real bars, start 460 and size 60, both
            // checks pass and 40 bars after the start are cached.
            boolean rightEdgeSatisfies = lastVisibleStartIndex + visibleData.size() >= chartData.getRealItemsSize();
            boolean leftEdgeSatisfies = lastVisibleStartIndex < chartData.getRealItemsSize();
            seeLastBar = rightEdgeSatisfies && leftEdgeSatisfies;
            numberOfRealBarsAfterStartIndex = chartData.getRealItemsSize() - lastVisibleStartIndex;
        }
    }
}
