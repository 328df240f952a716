/*
 * Base for a chart's main data source. The constructor builds a chain: the fake time calculator
 * feeds a TimeSeq, which backs a SimpleAllDataStorage, from which the subclass creates the chart
 * data that the visible data wraps. init hands the storage's main agent to the subclass and keeps
 * the Closeable it returns; close releases that Closeable.
 */
package com.fenvetro.toschart.base;

import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.data.VisibleChartDataImpl;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.MutableAllDataStorage;
import com.fenvetro.toschart.core.dataprovider.SimpleAllDataStorage;
import com.fenvetro.toschart.core.dataprovider.TimeSeq;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;

public abstract class MainDataProvider<D extends ChartData, C extends FakeTimeCalculator> implements Closeable {

    protected final TimeSeq timeSeq;
    protected final SimpleAllDataStorage allDataProvider;
    protected final D chartData;
    protected final MutableVisibleData visibleData;
    protected final C fakeTimeCalculator;
    private Closeable closeable;

    protected MainDataProvider(C fakeTimeCalculator, BufferTrigger bufferTrigger) {
        this.fakeTimeCalculator = fakeTimeCalculator;
        timeSeq = new TimeSeq(fakeTimeCalculator);
        allDataProvider = new SimpleAllDataStorage(timeSeq);
        // createChartData runs during this constructor, before subclass fields are set, so
        // implementations must rely only on the passed arguments.
        chartData = createChartData(fakeTimeCalculator, allDataProvider);
        visibleData = new VisibleChartDataImpl(chartData, bufferTrigger);
    }

    protected abstract D createChartData(FakeTimeCalculator fakeTimeCalculator, SimpleAllDataStorage allDataProvider);

    public final void init() {
        // Calling init again first closes the previous registration, so repeated calls never leave
        // two active.
        if (closeable != null) {
            closeable.close();
        }
        // If the subclass returns null, a later close or init simply has nothing to release.
        closeable = init(allDataProvider.getMainAgent());
    }

    protected abstract Closeable init(DataStorageAgent agent);

    public final MutableAllDataStorage getAllDataProvider() {
        return allDataProvider;
    }

    public final D getChartData() {
        return chartData;
    }

    public final MutableVisibleData getVisibleData() {
        return visibleData;
    }

    @Override
    public void close() {
        if (closeable != null) {
            closeable.close();
            // Clearing the reference makes repeated close calls harmless and lets init start over
            // afterwards.
            closeable = null;
        }
    }
}
