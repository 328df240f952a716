/*
 * Holds the chart's items in time order, filling slots with IndexedChartItem entries that are
 * backed by AllDataStorage. setItems resizes the list and then notifies listeners. getItem and
 * searchIndexByTime also handle indices and times outside the stored range, using
 * FakeTimeCalculator to extrapolate before the first item or after the last one.
 */
package com.fenvetro.toschart.core.data;

import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.dataprovider.AllDataStorage;
import com.fenvetro.toschart.core.dataprovider.IndexedChartItem;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SimpleChartData extends AbstractChartData {

    /**
     * Returned for every index when the list is empty, so callers get time 0 rather than an
     * exception.
     */
    private static final ChartItem NULL_ITEM = new FakeChartItem(0);
    /**
     * Orders items by time only; binarySearch relies on the list already being sorted this way.
     */
    private static final Comparator<ChartItem> COMPARATOR = Comparator.comparingLong(ChartItem::getTime);

    private final List<ChartItem> items;
    private final FakeTimeCalculator fakeTimeCalculator;
    private final AllDataStorage allDataStorage;
    /**
     * Set by setItems and kept with the list; getRealItemsSize subtracts it from size.
     */
    private int expansionSize;

    public SimpleChartData(int capacity, AllDataStorage allDataStorage, FakeTimeCalculator fakeTimeCalculator) {
        this.allDataStorage = allDataStorage;
        this.fakeTimeCalculator = fakeTimeCalculator;
        this.items = new ArrayList<>(capacity);
    }

    /**
     * for search  {@code index } of {@code time} in items
     * for boundary cases, we can calculate item index by time
     *
     * @param time unix time
     * @return item index or fraction index if item has not this element
     */
    public final double searchIndexByTime(long time) {
        int size = items.size();
        if (size == 0) {
            return 0;
        } else {
            // A FakeChartItem serves as the probe because the comparator reads only getTime.
            int result = Collections.binarySearch(items, new FakeChartItem(time), COMPARATOR);
            // An insertion point of 0 means the time is earlier than the first item: the
            // calculator gives a whole history offset, and the time's fraction between history
            // slots index and index-1 is made negative; e.g. an offset of 2 with ratio 0.25 gives
            // -1.75.
            if (result == -1) {
                long firstTime = items.get(0).getTime();
                long index = (long) fakeTimeCalculator.calculateHistoryIndexOffset(time, firstTime);
                long startTime = fakeTimeCalculator.calculateHistoryTime(index, firstTime);
                long endTime = fakeTimeCalculator.calculateHistoryTime(index - 1, firstTime);
                return calculateRatio(time, startTime, endTime) - index;
            } else if (result == -size - 1) {
                long lastTime = items.get(size - 1).getTime();
                long index = (long) fakeTimeCalculator.calculateFutureIndexOffset(time, lastTime);
                long startTime = fakeTimeCalculator.calculateFutureTime(index, lastTime);
                long endTime = fakeTimeCalculator.calculateFutureTime(index + 1, lastTime);
                return size - 1 + index + calculateRatio(time, startTime, endTime);
            } else if (result < 0) {
                //нашли два элемента которые окружили нашу точку
                int index = -result - 2;
                long startTime = items.get(index).getTime();
                long endTime = items.get(index + 1).getTime();
                return index + calculateRatio(time, startTime, endTime);
            } else {
                // An exact time match returns the whole index.
                return result;
            }
        }
    }

    private static double calculateRatio(long time, long startTime, long endTime) {
        // With Java assertions enabled this requires the time to lie within its two bounds; the
        // result runs from 0 at startTime to 1 at endTime.
        assert startTime <= time && time <= endTime;
        return 1.0d * (time - startTime) / (endTime - startTime);
    }

    @Override
    public final ChartItem getItem(int index) {
        int size = items.size();
        if (size == 0) {
            return NULL_ITEM;
        }
        // Indices on either side of the stored range get a new IndexedChartItem on each call
        // instead of a stored one.
        if (index < 0) {
            //pra-virtual items
            return new IndexedChartItem(index, allDataStorage);
        } else if (index >= size) {
            return new IndexedChartItem(index, allDataStorage);
        } else {
            return items.get(index);
        }
    }

    public void setItems(int itemsCount) {
        setItems(itemsCount, 0);
    }

    /**
     * for item address in top of item list
     * @param itemsCount needed size
     * @param expansionSize delta from real items number
     */
    public void setItems(int itemsCount, int expansionSize) {
        assert expansionSize <= itemsCount;
        // A size made up only of expansion collapses to an empty list with no expansion.
        if (itemsCount == expansionSize) {
            itemsCount = 0;
            expansionSize = 0;
        }
        this.expansionSize = expansionSize;
        int oldSize = items.size();
        // Shrinking drops the tail in one subList clear; growing appends items whose index equals
        // their position.
        if (oldSize > itemsCount) {
            //remove
            items.subList(itemsCount, oldSize).clear();
        } else {
            //add
            for (int i = oldSize; i < itemsCount; i++) {
                items.add(new IndexedChartItem(i, allDataStorage));
            }
        }
        // Fired even when the size is unchanged; the event carries only the old and new counts.
        listeners.fireEvent(new ChartDataEvent(oldSize, items.size()));
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public int expansionSize() {
        return expansionSize;
    }


    @Override
    public <T> T getCommonValue(CommonObjectKey<T> key) {
        return allDataStorage.getCommonValue(key);
    }

    public FakeTimeCalculator getFakeTimeCalculator() {
        return fakeTimeCalculator;
    }

    public AllDataStorage getAllDataStorage() {
        return allDataStorage;
    }

}
