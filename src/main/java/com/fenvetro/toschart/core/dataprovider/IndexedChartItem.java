/*
 * Presents one bar of an AllDataStorage as a ChartItem. It keeps a fixed index and forwards every
 * time and value lookup to the storage with that index, so it holds no data itself and reflects
 * later changes in the storage.
 */
package com.fenvetro.toschart.core.dataprovider;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;

/**
 * Реализация top-level ChartItem через цепочку передачи вызовов в цепочку DataStorage'ей
 */
public class IndexedChartItem implements ChartItem {

    private final int index;
    private final AllDataStorage allDataStorage;

    public IndexedChartItem(int index, AllDataStorage allDataStorage) {
        this.index = index;
        this.allDataStorage = allDataStorage;
    }

    @Override
    public long getTime() {
        return allDataStorage.getTime(index);
    }

    @Override
    public double getValue(DoubleKey key) {
        return allDataStorage.getValue(key, index);
    }

    @Override
    public <T> T getValue(ItemObjectKey<T> key) {
        return allDataStorage.getValue(key, index);
    }
}
