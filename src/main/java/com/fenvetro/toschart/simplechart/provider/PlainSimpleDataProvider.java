/*
 * Replaces all data with a given array, using each value's index as its time.
 */
package com.fenvetro.toschart.simplechart.provider;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.model.item.DoubleKey;

import java.util.stream.LongStream;

public final class PlainSimpleDataProvider extends BaseSimpleDataProvider {

    public PlainSimpleDataProvider(BufferTrigger trigger, DoubleKey key) {
        super(trigger, key);
    }

    public void setData(double... newData) {
        clearData();
        int itemsCount = newData.length;
        // Times are 0 to n-1, so three values get times 0, 1 and 2.
        long[] times = LongStream.range(0, itemsCount).toArray();
        timeSeq.addToStart(times);
        values.addToStart(newData);
        getChartData().setItems(itemsCount);
        // Asks for a redraw after the sequences and item count are in place.
        trigger.needBufferUpdate();
    }


}
