/*
 * Placeholder chart item that holds only a timestamp: any numeric key reads NaN and any object key
 * reads null, so it can act as a time probe or as an empty item.
 */
package com.fenvetro.toschart.core.data;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;

/**
 * Item that only carries a time; all values are empty.
 */
public class FakeChartItem implements ChartItem {

    private final long time;

    public FakeChartItem(long time) {
        this.time = time;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public double getValue(DoubleKey key) {
        // NaN for every key, so any arithmetic done on this item also yields NaN.
        return Double.NaN;
    }

    @Override
    public <T> T getValue(ItemObjectKey<T> key) {
        return null;
    }
}
