/*
 * Base for data providers that hold one double series, bound to a DoubleKey, beside the inherited
 * time sequence. init clears the storage agent, binds the key to the values sequence and returns
 * clearData as the closer, so closing empties item count, times and values. Subclasses fill
 * timeSeq and values and then set the item count on the chart data.
 */
package com.fenvetro.toschart.simplechart.provider;

import com.fenvetro.toschart.base.MainDataProvider;
import com.fenvetro.toschart.charttime.DefaultFakeTimeCalculator;
import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.SimpleAllDataStorage;
import com.fenvetro.toschart.core.model.item.DoubleKey;

public abstract class BaseSimpleDataProvider extends MainDataProvider<SimpleChartData, DefaultFakeTimeCalculator> {

    protected final BufferTrigger trigger;
    /**
     * Values parallel to timeSeq; index i holds the value for the time at index i.
     */
    protected final ArrayDoubleSeq values = new ArrayDoubleSeq();

    private final DoubleKey key;

    protected BaseSimpleDataProvider(BufferTrigger trigger, DoubleKey key) {
        super(new DefaultFakeTimeCalculator(), trigger);
        this.trigger = trigger;
        this.key = key;
    }

    @Override
    protected SimpleChartData createChartData(FakeTimeCalculator fakeTimeCalculator, SimpleAllDataStorage allData) {
        return new SimpleChartData(0, allData, fakeTimeCalculator);
    }

    @Override
    protected Closeable init(DataStorageAgent mainAgent) {
        assert mainAgent != null;
        mainAgent.clear();
        bindBaseData(mainAgent);
        // The returned closer runs clearData when the binding is closed.
        return this::clearData;
    }

    protected void bindBaseData(DataStorageAgent mainAgent) {
        mainAgent.bind(key, values);
    }

    public DoubleKey getValueKey() {
        return key;
    }

    /**
     * Resets the item count to zero and empties both sequences; it does not request a buffer
     * update itself.
     */
    public void clearData() {
        getChartData().setItems(0);
        timeSeq.clear();
        values.clear();
    }
}
