/*
 * Read view of chart data by bar index: bar times, double values and per-item objects looked up by
 * key, plus unindexed common objects.
 */
package com.fenvetro.toschart.core.dataprovider;

import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;

public interface AllDataStorage {

    long getTime(int index);

    double getValue(DoubleKey key, int index);

    <T> T getValue(ItemObjectKey<T> key, int index);

    <T> T getCommonValue(CommonObjectKey<T> key);
}
