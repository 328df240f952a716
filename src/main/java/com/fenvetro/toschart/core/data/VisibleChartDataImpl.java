/*
 * Keeps a window, a start index and a count, over ChartData and re-fits that window when a size
 * change event arrives. Every window change fires ZOOM_CHANGED, adds ZOOM_CHANGED_MANUALLY when it
 * comes through setVisibleInterval, and then asks the BufferTrigger for a buffer update. The
 * visible items are a live view that reads the current window at each access.
 */
package com.fenvetro.toschart.core.data;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.SubscribableModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 *  Класс устанавливает соответствие между данными чарта и видимым на экране интервалом.
 *  Он слушает изменения данных чарта и подстраивает видимый интервал.
 *  ZOOM_CHANGED_MANUALLY - означает что видимый интервал изменён вызовом setVisibleInterval,
 *  а не подстройкой под изменение данных.
 */
public class VisibleChartDataImpl extends SubscribableModel<VisibleChartData.Event> implements MutableVisibleData {

    private final ChartData chartData;
    private final BufferTrigger trigger;

    private final ListDelegate listDelegate = new ListDelegate();
    private int startIndex;
    private int visibleItemsCount;
    /**
     * Cached copy of chartData.size(); the listener updates it before re-windowing, so the checks
     * in internalSetVisibleInterval compare against the new size.
     */
    private int totalItemsCount;

    public VisibleChartDataImpl(ChartData chartData, BufferTrigger trigger) {
        this.chartData = chartData;
        this.trigger = trigger;
        totalItemsCount = chartData.size();
        // At the start the whole data set is visible.
        visibleItemsCount = totalItemsCount;
        chartData.addListener(this::onChartDataChange);
    }

    @Override
    public int size() {
        return visibleItemsCount;
    }

    @Override
    public ReadOnlyList<ChartItem> getVisibleItems() {
        return listDelegate;
    }

    @Override
    public int getStartIndex() {
        return startIndex;
    }

    @Override
    public int getAllItemsCount() {
        assert totalItemsCount == chartData.size();
        return totalItemsCount;
    }

    @Override
    public void setVisibleInterval(int from, int size) {
        internalSetVisibleInterval(from, size, false);
    }

    /**
     * adjustedByChartData is true only when called from the data listener; then ZOOM_CHANGED fires
     * without ZOOM_CHANGED_MANUALLY.
     */
    protected void internalSetVisibleInterval(int from, int size, boolean adjustedByChartData) {
        assert from >= 0;
        assert totalItemsCount == chartData.size();
        assert from + size <= totalItemsCount;
        // An unchanged window returns before any event is fired or any buffer update is requested.
        if (from == startIndex && visibleItemsCount == size) {
            return;
        }
        startIndex = from;
        visibleItemsCount = size;
        fireEvent(VisibleChartData.Event.ZOOM_CHANGED);
        if (!adjustedByChartData) {
            fireEvent(VisibleChartData.Event.ZOOM_CHANGED_MANUALLY);
        }
        // Requested after the listeners have seen the new window.
        trigger.needBufferUpdate();
    }


    // todo: may return index outside of range
    @Override
    public double convertToVisibleIndex(double index) {
        // A plain offset by the start index; e.g. index 105 with start 100 gives 5.
        return index - getStartIndex();
    }

    @Override
    public void reset() {
        // Shows every item through the manual path, so ZOOM_CHANGED_MANUALLY fires if the window
        // actually changes.
        setVisibleInterval(0, totalItemsCount);
    }

    @Override
    public <T> T getCommonValue(CommonObjectKey<T> key) {
        return chartData.getCommonValue(key);
    }


    /**
     * logic for listening model
     *
     * @param event changes event
     */
    private void onChartDataChange(ChartDataEvent event) {
        // The cache must still hold the old size; it changes only in this method.
        assert (totalItemsCount == event.getOldSize());
        if (event.getOldSize() == event.getNewSize()) return; // no changes

        // additional conditions
        if (event.getNewSize() != 0 && totalItemsCount != 0 && isZoomed()) { // zooming case: just trying update view
            // The data shrank past the window's end: the window slides to the new end and both
            // values are clamped; e.g. 80+30 with new size 100 becomes 70+30, and 0+30 with new
            // size 20 becomes 0+20.
            if (startIndex + visibleItemsCount > event.getNewSize()) { // case: old visible items out of model

                int newStartIndex = Math.max(event.getNewSize() - visibleItemsCount, 0);
                int newVisibleItemsCount = visibleItemsCount > event.getNewSize() ? event.getNewSize() : visibleItemsCount;
                totalItemsCount = event.getNewSize();
                internalSetVisibleInterval(newStartIndex, newVisibleItemsCount, true);

            } else if (isLastIndexVisible()) { // case: last assignment is visible - chart 'move' to new position
                totalItemsCount = event.getNewSize();
                internalSetVisibleInterval(startIndex + event.getNewSize() - event.getOldSize(), visibleItemsCount, true);
            } else { // case: assignment in middle - don't do anything...
                // A window that sits inside the data stays where it is; only the cache changes, so
                // no event fires.
                totalItemsCount = event.getNewSize();
            }
        } else { // simple case: just show new data
            // Covers empty old or new data and windows that were not zoomed; e.g. a full view of
            // 100 items growing to 120 shows all 120.
            totalItemsCount = event.getNewSize();
            internalSetVisibleInterval(0, totalItemsCount, true);
        }
    }

    private boolean isZoomed() {
        // Zoomed means a non-empty window that is smaller than the whole data set.
        return visibleItemsCount != 0 && totalItemsCount - visibleItemsCount > 0;
    }

    private boolean isLastIndexVisible() {
        return startIndex + visibleItemsCount == totalItemsCount;
    }

    /**
     * Live view: index 0 maps to chartData item startIndex, and both fields are read on every
     * call, so the view follows later window changes without being recreated.
     */
    private class ListDelegate implements ReadOnlyList<ChartItem> {

        @Override
        public ChartItem get(int index) {
            return chartData.getItem(startIndex + index);
        }

        @Override
        public int size() {
            return visibleItemsCount;
        }

        @Override
        public Iterator<ChartItem> iterator() {
            return new SimpleIterator();
        }

        private class SimpleIterator implements Iterator<ChartItem> {

            int cursor;

            @Override
            public boolean hasNext() {
                // Compared against the live count, so a window change during iteration changes how
                // far the iteration runs.
                return cursor < visibleItemsCount;
            }

            @Override
            public ChartItem next() {
                if (hasNext()) {
                    return get(cursor++);
                } else {
                    throw new NoSuchElementException();
                }
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Not supported");
            }
        }

    }

}
