/*
 * Contract for indexed chart data: size counts every item slot, expansionSize counts the extra
 * slots among them, and listeners are told about size changes.
 */
package com.fenvetro.toschart.core.data;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.model.item.ChartItem;

/**
 * класс описывает чарт
 */
public interface ChartData extends CommonChartData {

    ChartItem getItem(int index);

    int size();

    int expansionSize();

    /**
     * Slots that are not expansion; e.g. size 120 with expansionSize 20 gives 100.
     */
    default int getRealItemsSize() {
        return size() - expansionSize();
    }

    Closeable addListener(ModelListener<ChartDataEvent> listener);
}
