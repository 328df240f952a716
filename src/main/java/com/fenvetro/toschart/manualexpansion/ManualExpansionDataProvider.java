/*
 * Supplies the number of empty bars to add at the right edge of the chart, read straight from a
 * ManualExpansionModel. Any event fired by the model, and the constructor itself, triggers a chart
 * recalculation. register returns the provider as its own loopbacks and binds nothing to the
 * storage agent. baseDataChanged does nothing, so the expansion depends only on the model.
 */
package com.fenvetro.toschart.manualexpansion;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.LongSeq;
import com.fenvetro.toschart.core.dataprovider.RecalculateChartDataTrigger;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.manualexpansion.api.ManualExpansionModel;

/**
 * Provider that allows to add several empty bars in the right part of chart.
 * How many bars will be added is set up via {@link ManualExpansionModel}.
 */
public class ManualExpansionDataProvider<I extends IndicatorModel>
    implements AdditionalDataProvider<I>, AdditionalDataProviderLoopbacks
{
    private final ManualExpansionModel model;

    public ManualExpansionDataProvider(ManualExpansionModel model, RecalculateChartDataTrigger trigger) {
        this.model = model;
        // The listener reacts to every event the model fires, not only EXPANSION_CHANGED.
        this.model.addListener(event -> trigger.recalculate());
        // Recalculates immediately so the current expansion takes effect before any model change.
        trigger.recalculate();
    }

    @Override
    public CloseableValue<AdditionalDataProviderLoopbacks> register(
        DataStorageAgent agent, SubgraphModel<I> subgraphModel)
    {
        return new CloseableValue<>(this);
    }

    @Override
    public void baseDataChanged(int count, LongSeq timeSeq) {}

    @Override
    public int getWantedRightExpansion(long lastTime, FakeTimeCalculator fakeTimeCalculator) {
        // The stored value is passed through unchanged; lastTime and the calculator are not
        // consulted.
        return model.getExpansion();
    }
}
