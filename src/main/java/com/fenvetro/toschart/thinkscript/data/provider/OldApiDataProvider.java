/*
 * A main chart data provider that passes a DefaultFakeTimeCalculator and the buffer trigger to
 * MainDataProvider and builds SimpleChartData over the storage it is given. Its subscription,
 * recalculation, playback and loopback hooks do nothing, so it adds no data sources of its own and
 * only exposes the chart data and an x-axis converter.
 */
package com.fenvetro.toschart.thinkscript.data.provider;

import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.base.MainDataProvider;
import com.fenvetro.toschart.charttime.DefaultFakeTimeCalculator;
import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.DelegateXAxisConverter;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.data.SimpleXAxisConverter;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.SimpleAllDataStorage;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;

import java.util.Collection;

public class OldApiDataProvider extends MainDataProvider<SimpleChartData, DefaultFakeTimeCalculator> {

    /**
     * Field initializers run after the superclass constructor returns, so visibleData here is
     * whatever the superclass holds at that point; the converter wraps a SimpleXAxisConverter over
     * it.
     */
    private final DelegateXAxisConverter converter = new DelegateXAxisConverter(new SimpleXAxisConverter(visibleData));

    public OldApiDataProvider(BufferTrigger bufferTrigger) {
        super(new DefaultFakeTimeCalculator(), bufferTrigger);
    }

    @Override
    protected SimpleChartData createChartData(FakeTimeCalculator fakeTimeCalculator,
        SimpleAllDataStorage allDataProvider)
    {
        // Builds the chart data over the storage and the fake time calculator supplied by the
        // superclass.
        return new SimpleChartData(0, allDataProvider, fakeTimeCalculator);
    }

    @Override
    protected Closeable init(DataStorageAgent mainAgent) {
        // Nothing is set up on the main agent, so the returned handle has nothing to release.
        return CloseableValue.DO_NOTHING;
    }

    public void manageSubscriptions(RegularSubscriptionKey subscriptionKey) {
        // do nothing
    }

    public void recalculateData() {
        // do nothing
    }

    public void setPlaybackMode(boolean isPlaybackMode) {
        // do nothing
    }

    /**
     * The loopbacks are ignored, and the returned handle does nothing when closed.
     */
    public Closeable addAdditionalLoopbacks(Collection<AdditionalDataProviderLoopbacks> loopbacksCollection) {
        // do nothing
        return CloseableValue.DO_NOTHING;
    }

    public DelegateXAxisConverter getXAxisConverter() {
        return converter;
    }
}
